// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** Holds the dimensions of a taxonomy. */
public class DimensionRootElement extends AbstractDOMNode implements HttpOutputTaxonomyNode {

    public PartnerDimensionNode getPartnerDimension() {
        return getChildByClassType(PartnerDimensionNode.class);
    }

    public CurrencyDimensionNode getCurrencyDimension() {
        return getChildByClassType(CurrencyDimensionNode.class);
    }

    /** The dimension with the identifier, null for none. */
    public DimensionElement findDimensionElement(String identifier) {
        for (java.util.Iterator<com.calnolio.common.dom.base.node.AbstractDOMNode> it = getTreeIterator(); it.hasNext(); ) {
            com.calnolio.common.dom.base.node.AbstractDOMNode node = it.next();
            if (node instanceof DimensionElement && node.getIdentifier().equals(identifier)) {
                return (DimensionElement) node;
            }
        }
        return null;
    }
}
