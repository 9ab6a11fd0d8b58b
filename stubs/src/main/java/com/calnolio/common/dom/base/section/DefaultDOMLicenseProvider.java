// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.section;

/** The licence of the host: no licence server, so editing models is not licensed. */
public class DefaultDOMLicenseProvider implements DOMLicenseProvider {

    @Override
    public boolean isEditingLicensed() {
        return false;
    }
}
