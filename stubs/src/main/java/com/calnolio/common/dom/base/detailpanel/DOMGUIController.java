// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.detailpanel;

/** How a DOM node's panel is shown. */
public interface DOMGUIController {

    enum Mode {
        DPSECTION, DIALOG;

        public boolean isDPSection() {
            return this == DPSECTION;
        }
    }

    enum Options {
        HIDE_INSTANCE_DOCUMENT_TAB
    }

    /** Makes the detail panel of a node. */
    DOMDPSection createDOMDPSection(com.calnolio.common.dom.base.DOMUIContext context, DOMDPSectionModel model, boolean firstPage, Mode mode, Options... options);
}
