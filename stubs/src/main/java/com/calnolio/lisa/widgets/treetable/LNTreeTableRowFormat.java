// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.treetable;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.ui_scaling.dto.UIScaleContext;

/** The formats of a kind of tree row: closed, open, and both for rows with a problem. */
public final class LNTreeTableRowFormat {

    private final LNCellFormat rowFormat;
    private final LNCellFormat expandedRowFormat;
    private final LNCellFormat invalidRowFormat;
    private final LNCellFormat invalidExpandedRowFormat;
    private final int height;

    public LNTreeTableRowFormat(LNCellFormat rowFormat, LNCellFormat expandedRowFormat, LNCellFormat invalidRowFormat,
                                LNCellFormat invalidExpandedRowFormat, int height) {
        this.rowFormat = rowFormat;
        this.expandedRowFormat = expandedRowFormat;
        this.invalidRowFormat = invalidRowFormat;
        this.invalidExpandedRowFormat = invalidExpandedRowFormat;
        this.height = height;
    }

    public LNCellFormat getRowFormat() {
        return rowFormat;
    }

    public LNCellFormat getExpandedRowFormat() {
        return expandedRowFormat;
    }

    public LNCellFormat getInvalidRowFormat() {
        return invalidRowFormat;
    }

    public LNCellFormat getInvalidExpandedRowFormat() {
        return invalidExpandedRowFormat;
    }

    public int getHeight(boolean expanded, UIScaleContext scaleContext) {
        return scaleContext.scaleValue(height);
    }
}
