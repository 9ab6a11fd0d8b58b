// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.treetable;

import java.util.Arrays;

import javax.swing.tree.TreePath;

/** The selected rows (as paths) and columns of a tree table; the first row and column hold the focus. */
public final class LNTreeTableSelection {

    public static final LNTreeTableSelection EMPTY = new LNTreeTableSelection(new TreePath[0], new int[0]);

    private final TreePath[] paths;
    private final int[] columns;

    public LNTreeTableSelection(TreePath path, int column) {
        this(new TreePath[]{path}, new int[]{column});
    }

    /** Stand-in internal: several rows and columns. */
    public LNTreeTableSelection(TreePath[] paths, int[] columns) {
        this.paths = paths.clone();
        this.columns = columns.clone();
    }

    public TreePath[] getSelectedPaths() {
        return paths.clone();
    }

    public Object[] getSelectedNodes() {
        return Arrays.stream(paths).map(TreePath::getLastPathComponent).toArray();
    }

    public int[] getSelectedColums() {
        return columns.clone();
    }

    public boolean isSingleCellSelection() {
        return paths.length == 1 && columns.length == 1;
    }

    /** Null for an empty selection. */
    public LNTreeTableCell getFocusedCell() {
        return paths.length == 0 ? null : new LNTreeTableCell(paths[0].getLastPathComponent(), columns.length == 0 ? 0 : columns[0]);
    }
}
