// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionNode;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;

import ln.base_data.other.UUID;

/** The nodes of a taxonomy by id. */
public class TaxonomyDependencyCache implements Serializable {

    private final Map<UUID, AbstractDOMNode> nodes = new HashMap<>();
    private CurrencyDimensionNode currencyDimension;

    public TaxonomyDependencyCache(Taxonomy taxonomy) {
        taxonomy.getTreeIterator().forEachRemaining(node -> {
            nodes.put(node.getElementID(), node);
            if (node instanceof CurrencyDimensionNode && currencyDimension == null) {
                currencyDimension = (CurrencyDimensionNode) node;
            }
        });
    }

    public CurrencyDimensionNode getCurrencyDimension() {
        return currencyDimension;
    }

    /** The dimension that holds the element. */
    public DimensionElement getDimensionForElement(UUID elementID) {
        AbstractDOMNode element = nodes.get(elementID);
        return element == null ? null : (DimensionElement) element.getParent();
    }

    AbstractDOMNode node(UUID elementID) {
        return nodes.get(elementID);
    }

    /** The node with the id; null for none. */
    public AbstractDOMNode getElement(UUID elementID) {
        return nodes.get(elementID);
    }

    /** The root of the dimensions. */
    public com.calnolio.common.dom.taxonomy.elements.DimensionRootElement getDimensionRoot() {
        for (AbstractDOMNode node : nodes.values()) {
            if (node instanceof com.calnolio.common.dom.taxonomy.elements.DimensionRootElement) {
                return (com.calnolio.common.dom.taxonomy.elements.DimensionRootElement) node;
            }
        }
        return null;
    }

    /** The dimension element with the id. */
    public com.calnolio.common.dom.taxonomy.elements.DimensionElementElement getDimensionElementForUUID(UUID elementID) {
        return (com.calnolio.common.dom.taxonomy.elements.DimensionElementElement) nodes.get(elementID);
    }
}
