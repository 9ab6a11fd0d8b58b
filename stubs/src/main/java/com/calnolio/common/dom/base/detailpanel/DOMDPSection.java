// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.detailpanel;

/** The detail panel of a DOM node. */
public interface DOMDPSection {

    DOMDPSectionModel getDPSectionModel();

    /** The panel shown. */
    ln.ui_x.XComponent getComponent();
}
