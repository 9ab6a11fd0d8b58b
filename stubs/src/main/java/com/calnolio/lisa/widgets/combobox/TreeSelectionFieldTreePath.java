// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.combobox;

import java.util.Objects;

import javax.swing.tree.TreePath;

/** An entry of a tree selection field: the path to a node, or EMPTY for none. */
public final class TreeSelectionFieldTreePath {

    public static final TreeSelectionFieldTreePath EMPTY = new TreeSelectionFieldTreePath(null);

    private final TreePath treePath;

    public TreeSelectionFieldTreePath(TreePath treePath) {
        this.treePath = treePath;
    }

    public TreePath getTreePath() {
        return treePath;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TreeSelectionFieldTreePath && Objects.equals(((TreeSelectionFieldTreePath) o).treePath, treePath);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(treePath);
    }

    @Override
    public String toString() {
        if (treePath == null) {
            return "";
        }
        StringBuilder indent = new StringBuilder();
        for (int i = 1; i < treePath.getPathCount(); i++) {
            indent.append("   ");
        }
        return indent + String.valueOf(treePath.getLastPathComponent());
    }
}
