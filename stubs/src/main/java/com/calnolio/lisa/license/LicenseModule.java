// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.license;

/** A licensable part of the product. */
public enum LicenseModule {
    POWER_IMPORT,
    FI_BASIS,
    LN_BASIS,
    GROUP_REPORTING,
    E_BALANCE;

    public String getTechnicalName() {
        return name();
    }
}
