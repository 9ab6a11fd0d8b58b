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

import ln.base_data.other.Symbol;

/**
 * Shows a simple table report; a click on a linked cell goes to the hyperlink handler, the formats come from the format
 * model. A caller may put a table model in front of the report's (its rows and columns are then shown); a row chosen
 * is told to the selection listeners.
 */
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
        viewModel.show(report, cellHandler);
        com.calnolio.lisa.widgets.table.LNTableModel shown = frontModel != null ? frontModel : viewModel;
        table = new JTable(new javax.swing.table.AbstractTableModel() {
            @Override
            public int getRowCount() {
                return shown.getRowCount();
            }

            @Override
            public int getColumnCount() {
                return shown.getColumnCount();
            }

            @Override
            public String getColumnName(int column) {
                // each of the report's header rows, a line each (unbroken), the outermost (which spans several columns) first
                return shown != viewModel ? String.valueOf(shown.getColumnLabel(0, column)) : "<html>" + String.join("<br>",
                        report.getColumns().get(column).getHeaders().stream().map(header -> java.util.Objects.toString(header, "").replace(' ', '\u00a0')).toList());
            }

            @Override
            public Object getValueAt(int row, int column) {
                Object value = shown.getDataItem(row, column);
                SimpleTableReport.Cell cell = shown == viewModel ? viewModel.getCell(row, column) : null;
                // the stand-in has no art: a cell with only a symbol shows its tool tip, else the symbol's name
                if ((value == null || value.toString().isEmpty()) && cell != null && cell.getSymbol() != null && cell.getSymbol() != Symbol.NIL) {
                    return cell.getToolTip() != null && !cell.getToolTip().toString().isEmpty() ? cell.getToolTip() : cell.getSymbol();
                }
                return value == null ? "" : value;
            }
        });
        table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                fireSelection();
            }
        });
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
                // the cell's own colour, else the table's (the renderer is shared by all cells)
                label.setForeground(format.getForeground() != null ? format.getForeground() : selected ? t.getSelectionForeground() : t.getForeground());
                if (!selected) {
                    label.setBackground(format.getBackground() == null ? t.getBackground() : format.getBackground().getColor());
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

    private com.calnolio.lisa.widgets.table.LNTableModel frontModel;
    private final java.util.List<com.calnolio.lisa.widgets.table.LNTableSelectionListener> selectionListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The model shown in front of the report's (set before setSimpleTable). */
    public void setTableModel(com.calnolio.lisa.widgets.table.LNTableModel tableModel) {
        this.frontModel = tableModel;
    }

    public void addSelectionListener(com.calnolio.lisa.widgets.table.LNTableSelectionListener listener) {
        selectionListeners.add(listener);
    }

    private void fireSelection() {
        com.calnolio.lisa.widgets.table.LNTableSelectionEvent event = new com.calnolio.lisa.widgets.table.LNTableSelectionEvent(this);
        for (com.calnolio.lisa.widgets.table.LNTableSelectionListener listener : selectionListeners) {
            try {
                listener.selectionWillChange(event);
            } catch (com.calnolio.lisa.widgets.table.SelectionVetoException veto) {
                return;
            }
        }
        selectionListeners.forEach(l -> l.selectionChanged(event));
    }

    /** The selected cells (whole rows), in the report's rows. */
    public com.calnolio.lisa.widgets.table.LNTableSelection.CellIterator getSelectedCellIterator() {
        int[] rows = table == null ? new int[0] : table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            rows[i] = table.convertRowIndexToModel(rows[i]);
        }
        return new com.calnolio.lisa.widgets.table.LNTableSelection(rows).getCellIterator();
    }

    /** The key of the report's row (as given to Row.setKey). */
    public Object getRowKey(int row) {
        return report.getRows().get(row).getKeyObject();
    }
}
