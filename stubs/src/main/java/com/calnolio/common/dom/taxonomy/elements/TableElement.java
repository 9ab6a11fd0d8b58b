// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** A table of a taxonomy. */
public class TableElement extends AbstractDOMNode {

    public FieldGroupElement getFieldGroup() {
        return property("fieldGroupElement", null);
    }
}
