// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.treetable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeListener;

/** The rows of a tree table: a tree of row objects with columns of data items. */
public abstract class AbstractLNTreeTableViewModel {

    protected Object modelRoot;
    private final List<ChangeListener> listeners = new ArrayList<>();

    protected AbstractLNTreeTableViewModel(Object root) {
        this.modelRoot = root;
    }

    public Object getRoot() {
        return modelRoot;
    }

    public void setRoot(Object root) {
        this.modelRoot = root;
    }

    public abstract Object getParent(Object node);

    public abstract Object getChild(Object parent, int index);

    public abstract int getChildCount(Object parent);

    public abstract int getIndexOfChild(Object parent, Object child);

    public abstract boolean isLeaf(Object node);

    public abstract Object getDataItem(Object rowObject, int col);

    public abstract int getColumnCount();

    public abstract int getColumnLabelRowCount();

    public abstract Object getColumnLabel(int col, int row);

    protected abstract boolean setDataItem(Object rowObject, int col, Object value);

    public void activate() {
    }

    public void deactivate() {
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void fireTreeTableTotalReset() {
        listeners.forEach(l -> l.stateChanged(new javax.swing.event.ChangeEvent(this)));
    }

    public void fireTableDataChanged() {
        fireTreeTableTotalReset();
    }

    /** Knows which rows of the table are open; set by the table's owner. */
    protected LNExpandedNodesController expandedNodesController;

    public void setExpandedNodesController(LNExpandedNodesController controller) {
        this.expandedNodesController = controller;
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    /** The path from the root down to the node, by the parents of the model. */
    public javax.swing.tree.TreePath getPath(Object node) {
        java.util.LinkedList<Object> path = new java.util.LinkedList<>();
        for (Object current = node; current != null; current = getParent(current)) {
            path.addFirst(current);
            if (current.equals(getRoot())) {
                break;
            }
        }
        return new javax.swing.tree.TreePath(path.toArray());
    }

    public int getColumnLabelSpanning(int row, int column) {
        return 1;
    }

    public int getColumnSpanning(int row, int column) {
        return 1;
    }

    public boolean isBreakableAfterColumn(int column) {
        return true;
    }

    public com.calnolio.lisa.widgets.table.LNTableCellType getCellType(Object node, int column) {
        return null;
    }

    public ln.base_data.Data getToolTip(LNTreeTableCell cell, boolean allowChanges) {
        return ln.base_data.text.Text.NIL;
    }

    /** A click on a cell; nothing by default. */
    public void userInteracted(LNTreeTableUserInteractionEvent event) {
    }

    /** The actions offered for the selection; none by default. */
    public com.calnolio.lisa.useraction.UserActionList getUserActionList(LNTreeTableContext context) {
        return null;
    }
}
