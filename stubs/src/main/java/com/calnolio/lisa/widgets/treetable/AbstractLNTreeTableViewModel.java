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

    protected void setRoot(Object root) {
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

    protected void fireTreeTableTotalReset() {
        listeners.forEach(l -> l.stateChanged(new javax.swing.event.ChangeEvent(this)));
    }

    public void fireTableDataChanged() {
        fireTreeTableTotalReset();
    }
}
