// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import java.util.Iterator;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** A dimension; its children are its elements. */
public class DimensionElement extends AbstractDOMNode {

    public Iterator<DimensionElementElement> availableDimensionElementElements() {
        return getChildren().stream().filter(DimensionElementElement.class::isInstance).map(DimensionElementElement.class::cast).iterator();
    }

    public DimensionElementElement getDefaultDimensionElementElement() {
        return property("keyDefaultElement", null);
    }

    /** Whether a sum over the elements is shown. */
    public boolean isShowSum() {
        return property("keyShowSum", false);
    }

    /** The dimension's elements that values may use: the activated ones. */
    public java.util.List<DimensionElementElement> createAvailableDimensionElementElementList() {
        java.util.List<DimensionElementElement> elements = new java.util.ArrayList<>();
        getTreeIterator().forEachRemaining(node -> {
            if (node instanceof DimensionElementElement && ((DimensionElementElement) node).isActivated()) {
                elements.add((DimensionElementElement) node);
            }
        });
        return elements;
    }

    /** The available element with the identifier, null for none. */
    public DimensionElementElement getDimensionElementElementByIdentifier(String identifier) {
        return createAvailableDimensionElementElementList().stream().filter(e -> e.getIdentifier().equals(identifier)).findFirst().orElse(null);
    }
}
