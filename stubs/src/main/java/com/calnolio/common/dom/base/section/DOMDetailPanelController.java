// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** Makes the detail panel of the current node of a DOM section; null for none. */
public interface DOMDetailPanelController {

    DOMDPSection createDOMDPSection(AbstractDOMNode currentNode, DOMUIContext context, DOMGUIController.Mode mode);
}
