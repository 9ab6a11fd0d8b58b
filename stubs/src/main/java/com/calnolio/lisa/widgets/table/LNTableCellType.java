// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.table;

/** The kind of a table cell, by name. */
public final class LNTableCellType {

    public static final LNTableCellType STRING_CELL_TYPE = new LNTableCellType("STRING_CELL_TYPE");
    public static final LNTableCellType NO_COPY_PASTE_SUPPORTED = new LNTableCellType("NO_COPY_PASTE_SUPPORTED");

    private final String name;

    public LNTableCellType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
