// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.treetable;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import ln.base_data.other.Symbol;

/** How the rows and cells of a tree table look. */
public interface LNTreeTableFormatModel {

    LNCellFormat getCellFormat(Object node, int column, boolean expanded);

    LNCellFormat getColumnLabelFormat(int row, int column, boolean expanded);

    LNCellFormat getRowFormat(Object node, boolean expanded);

    LNCellFormat getColumnCellFormat(int column, boolean expanded);

    Symbol getSymbol(Object node);

    int getRowHeight(Object node, boolean expanded, UIScaleContext scaleContext);

    void setRowHeight(Object node, int height);

    double getColumnAdjustingWeight(int column);

    int getResizeColumnIndex(int index);
}
