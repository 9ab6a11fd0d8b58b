// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** A data structure of a taxonomy. */
public class DataStructureElement extends AbstractDOMNode implements HttpOutputTaxonomyNode {

    public NamespaceElement getNamespaceElement() {
        return NamespaceElement.of(this);
    }
}
