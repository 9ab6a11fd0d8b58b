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

    public java.util.List<DimensionElementElement> createAvailableDimensionElementElementList() {
        java.util.List<DimensionElementElement> elements = new java.util.ArrayList<>();
        availableDimensionElementElements().forEachRemaining(elements::add);
        return elements;
    }
}
