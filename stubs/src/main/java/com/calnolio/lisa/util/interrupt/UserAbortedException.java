// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util.interrupt;

/** The user stopped a running process. */
public class UserAbortedException extends Exception {

    public UserAbortedException() {
        super("Aborted by the user");
    }
}
