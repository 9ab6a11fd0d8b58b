// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.treetable;

/** A cell of a tree table: the row's node and the column. */
public final class LNTreeTableCell {

    private final Object node;
    private final int column;

    public LNTreeTableCell(Object node, int column) {
        this.node = node;
        this.column = column;
    }

    public Object getNode() {
        return node;
    }

    public int getColumn() {
        return column;
    }

    /** The path to the cell's node: from the root down where the node is a tree data node. */
    public javax.swing.tree.TreePath getTreePath() {
        return node instanceof com.calnolio.identifiable.shared.datamodel.TreeDataNode
                ? new javax.swing.tree.TreePath(((com.calnolio.identifiable.shared.datamodel.TreeDataNode) node).getPathToRoot())
                : new javax.swing.tree.TreePath(node);
    }
}
