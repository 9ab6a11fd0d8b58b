// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.node;

/** The root of the descriptions (documentation) of a DOM model. */
public class DOMDescriptionRootNode extends AbstractDOMNode implements com.calnolio.common.dom.taxonomy.elements.HttpOutputTaxonomyNode {
    public com.calnolio.lisa.doc.html.MediaDocument getMediaDocument() {
        return property("keyMediaDocument", null);
    }
}
