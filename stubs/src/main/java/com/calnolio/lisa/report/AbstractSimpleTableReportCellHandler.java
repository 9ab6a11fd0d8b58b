// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.report;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

/** Adjusts the formats of a report's cells by their data; hyperlink cells get their own call. */
public abstract class AbstractSimpleTableReportCellHandler {

    public abstract void enhanceFormat(int rowIdx, int colIdx, LNCellFormat format, Object data, Object userData);

    /** A linked cell's format; by default as any other cell's. */
    public void enhanceHyperlinkFormat(int rowIdx, int colIdx, LNCellFormat format, Object data, Object userData, byte hyperlinkMarkerState) {
        enhanceFormat(rowIdx, colIdx, format, data, userData);
    }

    public abstract LNTableCellType getCellType(Object data, Object userData);
}
