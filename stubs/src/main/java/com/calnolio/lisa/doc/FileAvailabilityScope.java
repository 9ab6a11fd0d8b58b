// Stand-in for the host platform: only what this project calls (stand-in internal: the one FileAvailability of sources and editor configs).
package com.calnolio.lisa.doc;

public interface FileAvailabilityScope {

    /** Whether files may be embedded in a document. */
    enum FileAvailability {
        NO, YES_LOAD_NOW_AUTOMATICALLY
    }
}
