// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.treetable;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import ln.base_data.other.Symbol;

/** The first column in its row format, the others in the column's format; labels centered. */
public class DefaultLNTreeTableFormatModel implements LNTreeTableFormatModel {

    @Override
    public LNCellFormat getCellFormat(Object node, int column, boolean expanded) {
        return column == 0 ? getRowFormat(node, expanded) : getColumnCellFormat(column, expanded);
    }

    @Override
    public LNCellFormat getColumnLabelFormat(int row, int column, boolean expanded) {
        return LNCellFormatFactory.FORMAT_COLUMN_LABEL_CENTER;
    }

    @Override
    public LNCellFormat getRowFormat(Object node, boolean expanded) {
        return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
    }

    @Override
    public LNCellFormat getColumnCellFormat(int column, boolean expanded) {
        return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
    }

    @Override
    public Symbol getSymbol(Object node) {
        return node instanceof TreeDataNode ? ((TreeDataNode) node).getSymbol() : Symbol.NIL;
    }

    @Override
    public int getRowHeight(Object node, boolean expanded, UIScaleContext scaleContext) {
        return scaleContext.scaleValue(18);
    }

    @Override
    public void setRowHeight(Object node, int height) {
    }

    @Override
    public double getColumnAdjustingWeight(int column) {
        return 1;
    }

    @Override
    public int getResizeColumnIndex(int index) {
        return index;
    }
}
