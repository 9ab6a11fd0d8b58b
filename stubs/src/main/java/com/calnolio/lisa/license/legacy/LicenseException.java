// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.license.legacy;

/** A licence check refused. */
public class LicenseException extends Exception {

    public LicenseException(String message) {
        super(message);
    }

    /** What the user is told where a license is missing. */
    public static final ln.base_data.Data ERROR_MESSAGE = ln.base_data.i18n.UIText.DE("Für diese Funktion fehlt die Lizenz.");
}
