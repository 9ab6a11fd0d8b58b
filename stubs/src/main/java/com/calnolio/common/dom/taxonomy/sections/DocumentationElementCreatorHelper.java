// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.ui.DescriptionPanel;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import ln.base_data.other.Symbol;

/** The documentation of a node: its "keyDocumentation" document. */
public class DocumentationElementCreatorHelper {

    private final DOMDPSectionModel model;

    public DocumentationElementCreatorHelper(DOMDPSectionModel model) {
        this.model = model;
    }

    private MediaDocument documentation() {
        Object documentation = model.get("keyDocumentation");
        return documentation instanceof MediaDocument ? (MediaDocument) documentation : null;
    }

    /** The tip symbol where there is documentation. */
    public Symbol getSymbol() {
        return documentation() == null || documentation().isEmpty() ? Symbol.NIL : Symbol.IMAGE_TIP_16;
    }

    public LNScrollPane initUI() {
        return LNScrollPane.create(new DescriptionPanel(null, documentation()));
    }
}
