// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.table;

/** A table model that hands each call on to another; subclasses change what they need. */
public class DelegatingLNTableModel implements LNTableModel {

    private final LNTableModel delegate;

    public DelegatingLNTableModel(LNTableModel delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getRowCount() {
        return delegate.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return delegate.getColumnCount();
    }

    @Override
    public Object getDataItem(int row, int column) {
        return delegate.getDataItem(row, column);
    }

    @Override
    public Object getColumnLabel(int labelRow, int column) {
        return delegate.getColumnLabel(labelRow, column);
    }
}
