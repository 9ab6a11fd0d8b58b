// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.listeditor;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;

/** One column of a list editor over rows of type T. */
public interface Column<T> {

    Object getValue(T row, int columnIndex);

    /** True where the row changed. */
    boolean updateRowObject(T row, Object value, int columnIndex);

    LNCellFormat getCellFormat(T row);

    Data getColumnLabel(int columnIndex);

    LNTableCellType getCellType(T row);
}
