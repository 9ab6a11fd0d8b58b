// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.report;

import javax.swing.SwingConstants;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableFormatModel;
import com.calnolio.ui_scaling.dto.UIScaleContext;

/** A report as a table: its cells and their formats; a cell handler adjusts the formats, linked cells through its hyperlink call. */
public class SimpleTableReportViewModel implements LNTableFormatModel {

    private final SimpleTableReport report;
    private final AbstractSimpleTableReportCellHandler cellHandler;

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
            if (cell.getLink() != null) {
                cellHandler.enhanceHyperlinkFormat(row, column, format, cell.getValue(), null, (byte) 0);
            } else {
                cellHandler.enhanceFormat(row, column, format, cell.getValue(), null);
            }
        }
        return format;
    }

    @Override
    public int getRowHeight(int row, UIScaleContext scaleContext) {
        return scaleContext.scaleValue(20);
    }
}
