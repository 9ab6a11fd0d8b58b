// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.report;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

/** Decides per cell of a report viewer its type and adds to its format, by the row's and column's keys. */
public abstract class AbstractSimpleTableReportCellHandler {

    public abstract LNTableCellType getCellType(Object rowKey, Object columnKey);

    public abstract void enhanceFormat(int visualRow, int visualColumn, LNCellFormat format, Object rowKey, Object columnKey);
}
