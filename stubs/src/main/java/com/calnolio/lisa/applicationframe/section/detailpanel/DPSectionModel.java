// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.section.detailpanel;

import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.panelwidgets.PanelModel;

/** The values a detail panel section shows, by key. */
public interface DPSectionModel extends PanelModel {

    enum DPSectionMode {
        READ_ACCESS, WRITE_ACCESS
    }

    DetailPanelContext getContext();

    /** Whether the user may change the node. */
    DPSectionMode getDPSectionMode();
}
