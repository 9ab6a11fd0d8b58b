// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.license;

/** The server's licence. The stand-in has no licence key, so it answers unlicensed: no module, no counts. */
public final class LicenseController {

    private static final LicenseController INSTANCE = new LicenseController();

    private LicenseController() {
    }

    public static LicenseController getInstance() {
        return INSTANCE;
    }

    public License getLicense() {
        return new License();
    }

    /** The terms of the licence. */
    public static final class License {

        /** Report units a licence allows per e-balance book: none without a licence. */
        public int getMaxInstanceDocuments() {
            return 0;
        }

        /** The licensed modules: none without a licence. */
        public java.util.Set<com.calnolio.lisa.license.LicenseModule> getLicenseModules() {
            return java.util.Collections.emptySet();
        }
    }
}
