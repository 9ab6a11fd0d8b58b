// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.node;

/** A description (documentation page) below the description root; its panel shows the text. */
public class DOMDescriptionNode extends AbstractDOMNode implements com.calnolio.common.dom.taxonomy.elements.HttpOutputTaxonomyNode {

    public com.calnolio.lisa.doc.html.MediaDocument getMediaDocument() {
        return property("keyMediaDocument", null);
    }

    @Override
    public com.calnolio.common.dom.base.detailpanel.DOMDPSection createDOMDPSection(com.calnolio.common.dom.base.DOMUIContext context,
            com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel model, boolean firstPage, com.calnolio.common.dom.base.detailpanel.DOMGUIController.Mode mode,
            com.calnolio.common.dom.base.detailpanel.DOMGUIController.Options... options) {
        com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection section = new com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection(context, model, mode, options);
        section.addTab("Dokumentation", new com.calnolio.lisa.doc.ui.DescriptionPanel(context, getMediaDocument()));
        return section;
    }
}
