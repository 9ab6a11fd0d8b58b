// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.io;

/** The language levels of programs, oldest first. */
public enum IDEVersion {
    V1;

    public static IDEVersion getCurrentVersion() {
        return values()[values().length - 1];
    }
}
