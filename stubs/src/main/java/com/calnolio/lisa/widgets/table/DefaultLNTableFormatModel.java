// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.table;

import com.calnolio.ui_scaling.dto.UIScaleContext;

/** Plain formats and rows of 20 pixels. */
public class DefaultLNTableFormatModel implements LNTableFormatModel {

    @Override
    public LNCellFormat getCellFormat(int row, int column, boolean selected) {
        return (row == -1 ? LNCellFormatFactory.FORMAT_COLUMN_LABEL_CENTER : LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT).cloneFormat();
    }

    @Override
    public int getRowHeight(int row, UIScaleContext scaleContext) {
        return scaleContext.scaleValue(20);
    }
}
