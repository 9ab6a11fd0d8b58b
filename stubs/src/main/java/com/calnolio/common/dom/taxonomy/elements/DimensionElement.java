// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import java.util.Iterator;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** A dimension; its children are its elements. As an element it stands for the dimension's total. */
public class DimensionElement extends AbstractDOMNode implements DimensionElementElementInterface, HttpOutputTaxonomyNode {

    /** A dimension is its own dimension. */
    @Override
    public DimensionElement getParentDimension() {
        return this;
    }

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

    /** The node below the dimension with the id, null for none. */
    public AbstractDOMNode findNode(ln.base_data.other.UUID id) {
        java.util.Iterator<AbstractDOMNode> nodes = getTreeIterator();
        while (nodes.hasNext()) {
            AbstractDOMNode node = nodes.next();
            if (node.getElementID().equals(id)) {
                return node;
            }
        }
        return null;
    }

    /** Each activated element of the dimension, also those in folders. */
    public void iterateAvailableDimensionElementElements(java.util.function.Consumer<DimensionElementElement> action) {
        getTreeIterator().forEachRemaining(node -> {
            if (node instanceof DimensionElementElement && ((DimensionElementElement) node).isActivated()) {
                action.accept((DimensionElementElement) node);
            }
        });
    }

    @Override
    public void fillHTTPOutputMap(java.util.Map<String, String> httpOutputMap) {
        putHttpOutput(httpOutputMap, "DimensionDefaultElement", getDefaultDimensionElementElement(), "DimensionDisplayTotal", isShowSum());
    }
}
