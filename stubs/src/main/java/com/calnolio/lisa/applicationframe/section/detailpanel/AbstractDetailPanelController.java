// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.section.detailpanel;

import java.util.List;

/** Decides the sections a detail panel shows for the current explorer node and prepares their models. */
public abstract class AbstractDetailPanelController {

    public abstract List<Class<? extends DPSection>> getCurrentDPSectionClassList(Object currentExplorerNode);

    /** Called with each new section's model before the section is built. */
    public void configureDPSectionModel(DPSectionModel model, boolean withLeftBorder) {
    }
}
