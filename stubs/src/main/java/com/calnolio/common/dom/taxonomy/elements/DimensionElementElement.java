// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** An element of a dimension. */
public class DimensionElementElement extends AbstractDOMNode implements InstanceDocumentConfigurationHolder, DimensionElementElementInterface, HttpOutputTaxonomyNode {

    public boolean isCalculated() {
        return property("calculated", false);
    }

    public boolean isActivated() {
        return property("keyActivated", true);
    }

    public NamespaceElement getNamespaceElement() {
        return NamespaceElement.of(this);
    }

    @Override
    public DimensionElement getParentDimension() {
        for (AbstractDOMNode node = getParent(); node != null; node = node.getParent()) {
            if (node instanceof DimensionElement) {
                return (DimensionElement) node;
            }
        }
        return null;
    }

    @Override
    public void fillHTTPOutputMap(java.util.Map<String, String> httpOutputMap) {
        putHttpOutput(httpOutputMap, "Deactivated", !isActivated(),
                "IsDimensionDefaultElement", getParentDimension() != null && equals(getParentDimension().getDefaultDimensionElementElement()));
    }
}
