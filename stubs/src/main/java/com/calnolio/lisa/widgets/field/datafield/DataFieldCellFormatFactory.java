// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.field.datafield;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.DataType;
import ln.base_data.other.UserDefinedDataType;

/** Cell formats for data types: editable or not. */
public final class DataFieldCellFormatFactory {

    private DataFieldCellFormatFactory() {
    }

    public static LNCellFormat getCellFormat(UIContext context, DataType<?> type) {
        return new LNCellFormat();
    }

    public static LNCellFormat getNonEditableCellFormat(UserDefinedDataType type) {
        LNCellFormat format = new LNCellFormat();
        format.setEditable(false);
        return format;
    }

    public static LNTableCellType getCellType(DataType<?> type) {
        return LNTableCellType.STRING_CELL_TYPE;
    }

    /** The stand-in caches no formats. */
    public static void clearCachedValues(UIContext context) {
    }
}
