// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.lisa.panelwidgets.PanelModel;

/** The model of a DOM node's detail panel: the node's properties by key. */
public interface DOMDPSectionModel extends PanelModel {
}
