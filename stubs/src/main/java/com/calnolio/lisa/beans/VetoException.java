// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.beans;

/** A listener refuses a change. */
public class VetoException extends Exception {

    public VetoException(String message) {
        super(message);
    }
}
