// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.section.detailpanel;

/** Reading a section's data failed. */
public class LoadDataException extends Exception {

    public LoadDataException(Throwable cause) {
        super(cause);
    }
}
