// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.ui.DescriptionPanel;

/** The description tab of a DOM node: its "keyDescription" document. */
public class DOMDescriptionDPSectionTab {

    private final DescriptionPanel descriptionPanel;

    public DOMDescriptionDPSectionTab(DOMUIContext context, DOMDPSectionModel model) {
        Object description = model.get("keyDescription");
        descriptionPanel = new DescriptionPanel(context, description instanceof MediaDocument ? (MediaDocument) description : null);
    }

    public DescriptionPanel getDescriptionPanel() {
        return descriptionPanel;
    }
}
