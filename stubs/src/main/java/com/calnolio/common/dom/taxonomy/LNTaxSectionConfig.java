// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy;

import com.calnolio.common.dom.base.section.DOMSectionConfig;

/** How a taxonomy is shown and edited. */
public class LNTaxSectionConfig implements DOMSectionConfig {

    @Override
    public String getFileExtension() {
        return "lntax";
    }

    private ln.base_data.text.Name sectionName = ln.base_data.text.Name.valueOf("Taxonomy");
    private String mode = "Designer";

    public LNTaxSectionConfig() {
    }

    /** A config named as given, for the mode ("Application" shows documents, "Designer" edits the structure). */
    public LNTaxSectionConfig(ln.base_data.text.Name sectionName, String mode) {
        this.sectionName = sectionName;
        this.mode = mode;
    }

    @Override
    public ln.base_data.text.Name getDOMSectionName() {
        return sectionName;
    }

    /** The option that tells the nodes' panels the mode. */
    public com.calnolio.common.dom.base.detailpanel.DOMGUIController.Options getTaxonomyModeOption() {
        return com.calnolio.common.dom.base.detailpanel.DOMGUIController.Options.HIDE_INSTANCE_DOCUMENT_TAB;
    }
}
