// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.table;

import com.calnolio.ui_scaling.dto.UIScaleContext;

/** The formats of a table's cells; row -1 is the column label row, column -1 the row label column. */
public interface LNTableFormatModel {

    LNCellFormat getCellFormat(int row, int column, boolean selected);

    int getRowHeight(int row, UIScaleContext scaleContext);
}
