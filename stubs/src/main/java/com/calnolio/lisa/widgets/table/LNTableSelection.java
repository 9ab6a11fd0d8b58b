// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.table;

import java.util.ArrayList;
import java.util.List;

/** The selected cells of a table as ranges of whole rows. */
public final class LNTableSelection {

    private final List<Range> ranges = new ArrayList<>();

    /** Stand-in internal: the selection of the given rows (ascending). */
    public LNTableSelection(int[] rows) {
        for (int i = 0; i < rows.length; i++) {
            int start = i;
            while (i + 1 < rows.length && rows[i + 1] == rows[i] + 1) {
                i++;
            }
            ranges.add(new Range(new Position(rows[start]), i - start + 1));
        }
    }

    public int getRangeCount() {
        return ranges.size();
    }

    public Range getRangeAt(int index) {
        return ranges.get(index);
    }

    public static final class Range {

        private final Position first;
        private final int height;

        Range(Position first, int height) {
            this.first = first;
            this.height = height;
        }

        public Position getFirstPosition() {
            return first;
        }

        public int getHeight() {
            return height;
        }
    }

    public static final class Position {

        private final int row;

        Position(int row) {
            this.row = row;
        }

        public int getRow() {
            return row;
        }
    }

    private int firstColumn = -1;
    private int lastColumn = -1;
    private LNTableCell focusedCell;

    /** One selected cell, which has the focus. */
    public LNTableSelection(int row, int column) {
        this(row, column, row, column);
    }

    /** The cells of the rows and columns from the first to the last (a row -1 is the column labels); the first has the focus. */
    public LNTableSelection(int firstRow, int firstColumn, int lastRow, int lastColumn) {
        ranges.add(new Range(new Position(Math.min(firstRow, lastRow)), Math.abs(lastRow - firstRow) + 1));
        this.firstColumn = firstColumn;
        this.lastColumn = lastColumn;
        this.focusedCell = new LNTableCell(firstRow, firstColumn);
    }

    /** The first selected row, -1 for none. */
    public int getFirstSelectedRow() {
        return ranges.isEmpty() ? -1 : ranges.get(0).getFirstPosition().getRow();
    }

    public int getLastSelectedRow() {
        if (ranges.isEmpty()) {
            return -1;
        }
        Range last = ranges.get(ranges.size() - 1);
        return last.getFirstPosition().getRow() + last.getHeight() - 1;
    }

    /** The first selected column, -1 where whole rows are selected. */
    public int getFirstSelectedColumn() {
        return firstColumn;
    }

    public int getLastSelectedColumn() {
        return lastColumn;
    }

    /** The cell with the focus, null for none. */
    public LNTableCell getFocusedCell() {
        return focusedCell;
    }

    /** The selected cells of the table that it holds (a selection kept over a change may name rows gone), row by row (whole rows give column -1). */
    public CellIterator selectedCellIterator(Object table) {
        java.util.List<LNTableCell> cells = new ArrayList<>();
        getCellIterator().forEachRemaining(cell -> {
            if (cell.getRow() < ((javax.swing.JTable) table).getRowCount()) {
                cells.add(cell);
            }
        });
        return new CellIterator(cells.iterator());
    }

    /** The selected cells, row by row (whole rows give column -1). */
    public CellIterator getCellIterator() {
        java.util.List<LNTableCell> cells = new ArrayList<>();
        for (Range range : ranges) {
            for (int i = 0; i < range.getHeight(); i++) {
                for (int column = Math.min(firstColumn, lastColumn); column <= Math.max(firstColumn, lastColumn); column++) {
                    cells.add(new LNTableCell(range.getFirstPosition().getRow() + i, column));
                }
            }
        }
        return new CellIterator(cells.iterator());
    }

    /** Runs over selected cells. */
    public static final class CellIterator implements java.util.Iterator<LNTableCell> {

        private final java.util.Iterator<LNTableCell> cells;

        CellIterator(java.util.Iterator<LNTableCell> cells) {
            this.cells = cells;
        }

        @Override
        public boolean hasNext() {
            return cells.hasNext();
        }

        @Override
        public LNTableCell next() {
            return cells.next();
        }
    }
}
