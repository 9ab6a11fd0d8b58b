// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.treetable;

import java.util.Arrays;

import javax.swing.tree.TreePath;

/** Reads and sets the open rows of a tree table. */
public class LNExpandedNodesController {

    private final LNTreeTable treeTable;

    public LNExpandedNodesController(LNTreeTable treeTable) {
        this.treeTable = treeTable;
    }

    public TreePath[] getExpandedNodes() {
        return treeTable.getExpandedNodes();
    }

    public void setExpandedNodes(TreePath[] paths) {
        treeTable.collapseAll();
        Arrays.stream(paths).forEach(p -> treeTable.setExpanded(p, true));
    }

    public boolean isExpanded(TreePath path) {
        return treeTable.isExpanded(path);
    }

    /** Opens the rows the controller chooses. */
    public void expand(LNTreeTableExpansionController controller) {
        controller.applyTo(treeTable);
    }
}
