// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.treetable;

/** The node of a column label row of a tree table. */
public final class ColumnLabelRow {

    private final int row;

    public ColumnLabelRow(int row) {
        this.row = row;
    }

    public int getRow() {
        return row;
    }
}
