// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy;

import com.calnolio.common.dom.base.section.DOMSectionConfig;

/** How a taxonomy is shown and edited. */
public class LNTaxSectionConfig implements DOMSectionConfig {

    @Override
    public String getFileExtension() {
        return "lntax";
    }
}
