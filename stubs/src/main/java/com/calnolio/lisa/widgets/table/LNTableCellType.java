// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.table;

public enum LNTableCellType {
    STRING_CELL_TYPE, NO_COPY_PASTE_SUPPORTED
}
