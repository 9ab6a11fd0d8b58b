// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.report;

import javax.swing.SwingConstants;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableFormatModel;
import com.calnolio.ui_scaling.dto.UIScaleContext;

/** A report as a table: its cells and their formats; a cell handler adjusts the formats, linked cells through its hyperlink call. */
public class SimpleTableReportViewModel implements LNTableFormatModel, com.calnolio.lisa.widgets.table.LNTableModel {

    private SimpleTableReport report;
    private AbstractSimpleTableReportCellHandler cellHandler;

    SimpleTableReportViewModel(SimpleTableReport report, AbstractSimpleTableReportCellHandler cellHandler) {
        this.report = report;
        this.cellHandler = cellHandler;
    }

    public int getColumnCount() {
        return report.getColumns().size();
    }

    public int getRowCount() {
        return report.getRows().size();
    }

    public SimpleTableReport.Cell getCell(int row, int column) {
        java.util.List<SimpleTableReport.Cell> cells = report.getRows().get(row).getCells();
        return column < cells.size() ? cells.get(column) : null;
    }

    /** The format of the column's cells: numbers right, texts left. */
    public LNCellFormat getColumnCellFormat(int column, boolean last) {
        LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        Object value = report.getRows().isEmpty() ? null : (getCell(0, column) == null ? null : getCell(0, column).getValue());
        format.setHorizontalAlignment(value instanceof Number ? SwingConstants.RIGHT : SwingConstants.LEFT);
        return format;
    }

    @Override
    public LNCellFormat getCellFormat(int row, int column, boolean selected) {
        if (row < 0 || column < 0) {
            return LNCellFormatFactory.FORMAT_COLUMN_LABEL_CENTER.cloneFormat();
        }
        LNCellFormat format = getColumnCellFormat(column, column == getColumnCount() - 1);
        SimpleTableReport.Cell cell = getCell(row, column);
        if (cellHandler != null && cell != null) {
            // the data: the row's key where the report gives its rows keys, else the cell's value; the column's key beside
            Object rowKey = report.getRows().get(row).getKeyObject();
            Object data = rowKey != null ? rowKey : cell.getValue();
            Object columnKey = column < report.getColumns().size() ? report.getColumns().get(column).getKey() : null;
            if (cell.getLink() != null) {
                cellHandler.enhanceHyperlinkFormat(row, column, format, data, columnKey, (byte) 0);
            } else {
                cellHandler.enhanceFormat(row, column, format, data, columnKey);
            }
        }
        return format;
    }

    @Override
    public int getRowHeight(int row, UIScaleContext scaleContext) {
        return scaleContext.scaleValue(20);
    }

    /** Shows another report (the viewer keeps one model). */
    void show(SimpleTableReport report, AbstractSimpleTableReportCellHandler cellHandler) {
        this.report = report;
        this.cellHandler = cellHandler;
    }

    @Override
    public Object getDataItem(int row, int column) {
        SimpleTableReport.Cell cell = getCell(row, column);
        return cell == null ? null : cell.getValue();
    }

    @Override
    public Object getColumnLabel(int labelRow, int column) {
        java.util.List<ln.base_data.Data> headers = report.getColumns().get(column).getHeaders();
        return headers.get(Math.min(labelRow, headers.size() - 1));
    }
}
