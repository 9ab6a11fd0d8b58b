// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMRootNode;

/** The report structure: containers, concepts, cubes, tables, dimensions and reconciliations. */
public class Taxonomy extends AbstractDOMRootNode<Taxonomy> {

    /** The root of the concepts; null in a taxonomy without one. */
    public ConceptRootElement getRootElementUI() {
        return getChildByClassType(ConceptRootElement.class);
    }

    /** The root of the descriptions; null in a taxonomy without one. */
    public com.calnolio.common.dom.base.node.DOMDescriptionRootNode getDescriptionRoot() {
        return getChildByClassType(com.calnolio.common.dom.base.node.DOMDescriptionRootNode.class);
    }
}
