// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.license.legacy;

/** A licence check refused. */
public class LicenseException extends Exception {

    public LicenseException(String message) {
        super(message);
    }
}
