// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.section;

/** Tells which parts of a DOM section the licence allows. */
public interface DOMLicenseProvider {

    /** Whether the model may be changed; the stand-in's licence is refused, so never. */
    boolean isEditingLicensed();
}
