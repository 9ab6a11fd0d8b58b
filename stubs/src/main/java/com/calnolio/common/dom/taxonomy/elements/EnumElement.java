// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** A list of choice elements; a concept of a choice type selects one. */
public class EnumElement extends AbstractDOMNode implements InstanceDocumentConfigurationHolder, HttpOutputTaxonomyNode {

    public boolean isDisplayFormulaDimension() {
        return property("keyDisplayFormulaDimension", false);
    }

    /** The choice with the id; null for none. */
    public SelectableListElement findSelectedListElement(ln.base_data.other.UUID id) {
        for (java.util.Iterator<AbstractDOMNode> it = getTreeIterator(); it.hasNext();) {
            AbstractDOMNode node = it.next();
            if (node instanceof SelectableListElement && node.getElementID().equals(id)) {
                return (SelectableListElement) node;
            }
        }
        return null;
    }

    /** The choices of the list. */
    public java.util.List<SelectableListElement> getSelectableListElements() {
        java.util.List<SelectableListElement> choices = new java.util.ArrayList<>();
        getChildren().forEach(c -> {
            if (c instanceof SelectableListElement) {
                choices.add((SelectableListElement) c);
            }
        });
        return choices;
    }
}
