// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements.table;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** A column of a table. */
public class TableColumnElement extends AbstractDOMNode {

    public boolean isCalculated() {
        return property("calculated", false);
    }
}
