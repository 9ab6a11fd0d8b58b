// Stand-in for the host platform: only what this project calls (the stand-in's own base of its node-list explorer views).
package com.calnolio.lisa.applicationframe.section.explorer;

import java.util.List;

import com.calnolio.lisa.applicationframe.context.ExplorerContext;

/** The rows of an explorer over nodes that list their children: one column, the node itself, not editable. */
public abstract class OneColumnExplorerViewModel extends AbstractExplorerViewModel {

    protected OneColumnExplorerViewModel(Object root, ExplorerContext context) {
        super(root, context);
    }

    /** The children of a node, in their order. */
    protected abstract List<?> getChildren(Object parent);

    @Override
    public Object getChild(Object parent, int index) {
        return getChildren(parent).get(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return getChildren(parent).size();
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        return getChildren(parent).indexOf(child);
    }

    @Override
    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    @Override
    public Object getDataItem(Object rowObject, int col) {
        return rowObject;
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public int getColumnLabelRowCount() {
        return 0;
    }

    @Override
    public Object getColumnLabel(int col, int row) {
        return null;
    }

    @Override
    protected boolean setDataItem(Object rowObject, int col, Object value) {
        return false;
    }
}
