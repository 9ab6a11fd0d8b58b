// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.table;

/** A cell of a table by row and column; row -1 is a column label, column -1 a row label. */
public final class LNTableCell {

    private final int row;
    private final int column;

    public LNTableCell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public boolean isLabel() {
        return row < 0 || column < 0;
    }
}
