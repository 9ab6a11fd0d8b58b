// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;

/** Says which section a detail panel shows and configures its model before the section is built. */
public class DefaultDetailPanelController {

    private final Class<?> sectionClass;

    public DefaultDetailPanelController(Class<?> sectionClass) {
        this.sectionClass = sectionClass;
    }

    public Class<?> getSectionClass() {
        return sectionClass;
    }

    /** Hook: adapts the model (readAccess: the panel only shows). */
    public void configureDPSectionModel(DPSectionModel model, boolean readAccess) {
    }
}
