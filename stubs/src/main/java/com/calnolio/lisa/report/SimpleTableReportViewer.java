// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.report;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableRowSorter;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableFormatModel;
import com.calnolio.lisa.widgets.table.LNTableModelHandler;
import com.calnolio.ui_scaling.dto.UIScaleContext;

/** Shows a simple table report; a click on a linked cell goes to the hyperlink handler, the formats come from the format model. */
public class SimpleTableReportViewer extends JScrollPane {

    private SimpleTableReport report = new SimpleTableReport();
    private LNTableFormatModel formatModel;
    private HyperlinkHandler hyperlinkHandler;
    private AbstractSimpleTableReportCellHandler cellHandler;
    private LNTableModelHandler.CellFormatHandler cellFormatHandler;
    private SimpleTableReportViewModel viewModel = new SimpleTableReportViewModel(report, null);
    private JTable table;

    public void setSimpleTable(SimpleTableReport report) {
        this.report = report;
        refresh();
    }

    public void setFormatModel(LNTableFormatModel formatModel) {
        this.formatModel = formatModel;
    }

    public void setHyperlinkHandler(HyperlinkHandler hyperlinkHandler) {
        this.hyperlinkHandler = hyperlinkHandler;
    }

    public void setCellEditorHandler(AbstractSimpleTableReportCellHandler cellHandler) {
        this.cellHandler = cellHandler;
    }

    public void setCellFormatHandler(LNTableModelHandler.CellFormatHandler cellFormatHandler) {
        this.cellFormatHandler = cellFormatHandler;
    }

    public SimpleTableReportViewModel getTableModel() {
        return viewModel;
    }

    /** Shows the report anew. */
    public void refresh() {
        viewModel = new SimpleTableReportViewModel(report, cellHandler);
        table = new JTable(report.toRows(), report.getColumnNames());
        table.setEnabled(false);
        table.setRowSorter(new TableRowSorter<>(table.getModel()));
        table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focused, int row, int column) {
                JLabel label = (JLabel) super.getTableCellRendererComponent(t, value, selected, focused, row, column);
                int modelRow = t.convertRowIndexToModel(row);
                LNCellFormat format = formatModel != null ? formatModel.getCellFormat(modelRow, column, selected) : viewModel.getCellFormat(modelRow, column, selected);
                if (cellFormatHandler != null) {
                    format = cellFormatHandler.createCellFormat(format, modelRow, column);
                }
                label.setHorizontalAlignment(format.getHorizontalAlignment());
                if (format.getForeground() != null) {
                    label.setForeground(format.getForeground());
                }
                return label;
            }
        });
        table.setRowHeight(formatModel != null ? formatModel.getRowHeight(0, new UIScaleContext(1.0)) : 20);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                int column = table.columnAtPoint(e.getPoint());
                if (row >= 0 && column >= 0 && hyperlinkHandler != null) {
                    SimpleTableReport.Cell cell = viewModel.getCell(table.convertRowIndexToModel(row), column);
                    if (cell != null && cell.getLink() != null) {
                        hyperlinkHandler.handleHyperlink(cell.getLink());
                    }
                }
            }
        });
        setViewportView(table);
    }

    /** Shows all rows in the report's order. */
    public void clearFilterAndSorting() {
        if (table != null && table.getRowSorter() != null) {
            table.getRowSorter().setSortKeys(null);
        }
    }
}
