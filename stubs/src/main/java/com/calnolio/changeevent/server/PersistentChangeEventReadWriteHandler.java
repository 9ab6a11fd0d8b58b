// Stand-in for the host platform: only what this project calls.
package com.calnolio.changeevent.server;

/** Reads and writes the change protocol in model files. */
public final class PersistentChangeEventReadWriteHandler {

    private PersistentChangeEventReadWriteHandler() {
    }

    public enum XmlVersion {
        V1
    }
}
