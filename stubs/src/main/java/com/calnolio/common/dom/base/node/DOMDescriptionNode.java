// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.node;

/** A description (documentation page) below the description root. */
public class DOMDescriptionNode extends AbstractDOMNode {

    public com.calnolio.lisa.doc.html.MediaDocument getMediaDocument() {
        return property("keyMediaDocument", null);
    }
}
