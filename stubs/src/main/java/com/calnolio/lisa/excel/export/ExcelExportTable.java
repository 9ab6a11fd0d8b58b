// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.excel.export;

import com.calnolio.lisa.widgets.table.LNCellFormat;

/** A table exported as a sheet: column label rows, then the rows, each led by its row label columns. */
public interface ExcelExportTable extends ExcelExportObject {

    int getColumnCount();

    int getRowCount();

    int getColumnLabelRowCount();

    int getColumnSpanning(int row, int column);

    Object getDataItem(int row, int column);

    Object getColumnLabel(int row, int column);

    int getRowLabelColumnCount();

    Object getRowLabel(int row, int column);

    LNCellFormat getCellFormat(int row, int column);

    int getColumnWidth(int column);

    int getRowHeight(int row);
}
