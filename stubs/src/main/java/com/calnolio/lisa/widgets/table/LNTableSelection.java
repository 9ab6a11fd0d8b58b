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
}
