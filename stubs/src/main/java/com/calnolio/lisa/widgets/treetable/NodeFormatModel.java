// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.treetable;

/** Formats the rows of a tree table: each node as its name. */
public class NodeFormatModel extends DefaultLNTreeTableFormatModel {

    public String format(Object node) {
        return String.valueOf(node);
    }
}
