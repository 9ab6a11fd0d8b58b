// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** The root of a taxonomy's concepts as the user sees them. */
public class ConceptRootElement extends AbstractDOMNode implements HttpOutputTaxonomyNode {

    /** The node below the root with the id; null for none. */
    public AbstractDOMNode findNode(ln.base_data.other.UUID id) {
        for (java.util.Iterator<AbstractDOMNode> it = getTreeIterator(); it.hasNext();) {
            AbstractDOMNode node = it.next();
            if (node.getElementID().equals(id)) {
                return node;
            }
        }
        return null;
    }

    public java.util.List<AbstractDOMNode> findNodes(java.util.List<ln.base_data.other.UUID> ids) {
        java.util.List<AbstractDOMNode> nodes = new java.util.ArrayList<>();
        for (ln.base_data.other.UUID id : ids) {
            AbstractDOMNode node = findNode(id);
            if (node != null) {
                nodes.add(node);
            }
        }
        return nodes;
    }
}
