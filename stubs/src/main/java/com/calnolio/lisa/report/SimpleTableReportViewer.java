// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.report;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableModel;
import com.calnolio.lisa.widgets.table.LNTableSelection;
import com.calnolio.lisa.widgets.table.LNTableSelectionEvent;
import com.calnolio.lisa.widgets.table.LNTableSelectionListener;
import com.calnolio.lisa.widgets.table.SelectionVetoException;

/**
 * Shows a simple table report through a table model (by default one over the report; a caller may put a model
 * in front of it). The cell handler colours cells by the row's and column's keys.
 */
public class SimpleTableReportViewer extends JScrollPane {

    private SimpleTableReport report = SimpleTableReport.EMPTY;
    private final LNTableModel reportModel = new ReportModel();
    private LNTableModel tableModel = reportModel;
    private AbstractSimpleTableReportCellHandler cellHandler;
    private final List<LNTableSelectionListener> selectionListeners = new CopyOnWriteArrayList<>();
    private final JTable table = new JTable();

    public SimpleTableReportViewer() {
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                LNTableSelectionEvent event = new LNTableSelectionEvent(this);
                for (LNTableSelectionListener listener : selectionListeners) {
                    try {
                        listener.selectionWillChange(event);
                    } catch (SelectionVetoException veto) {
                        return;
                    }
                }
                selectionListeners.forEach(l -> l.selectionChanged(event));
            }
        });
        table.setDefaultRenderer(Object.class, new javax.swing.table.DefaultTableCellRenderer() {
            @Override
            public java.awt.Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int column) {
                java.awt.Component c = super.getTableCellRendererComponent(t, value, selected, focus, row, column);
                LNCellFormat format = new LNCellFormat();
                if (cellHandler != null) {
                    cellHandler.enhanceFormat(row, column, format, getRowKey(row), getColumnKey(column));
                }
                if (!selected) {
                    c.setBackground(format.getBackground() == null ? t.getBackground() : format.getBackground().getColor());
                }
                return c;
            }
        });
        setViewportView(table);
    }

    public void setSimpleTable(SimpleTableReport report) {
        this.report = report;
        table.setModel(new AbstractTableModel() {
            @Override
            public int getRowCount() {
                return tableModel.getRowCount();
            }

            @Override
            public int getColumnCount() {
                return tableModel.getColumnCount();
            }

            @Override
            public String getColumnName(int column) {
                return String.valueOf(tableModel.getColumnLabel(0, column));
            }

            @Override
            public Object getValueAt(int row, int column) {
                Object value = tableModel.getDataItem(row, column);
                return value == null ? "" : value;
            }
        });
    }

    public LNTableModel getTableModel() {
        return tableModel;
    }

    public void setTableModel(LNTableModel tableModel) {
        this.tableModel = tableModel;
    }

    public void setCellEditorHandler(AbstractSimpleTableReportCellHandler handler) {
        this.cellHandler = handler;
    }

    public void addSelectionListener(LNTableSelectionListener listener) {
        selectionListeners.add(listener);
    }

    public LNTableSelection.CellIterator getSelectedCellIterator() {
        return new LNTableSelection(table.getSelectedRows()).getCellIterator();
    }

    /** The key of the report's row (as given to Row.setKey). */
    public Object getRowKey(int row) {
        return report.getRows().get(row).getKeyObject();
    }

    Object getColumnKey(int column) {
        return column < report.getColumns().size() ? report.getColumns().get(column).getKey() : null;
    }

    /** Stand-in internal: selects the row (as a click does). */
    public void selectRow(int row) {
        table.getSelectionModel().setSelectionInterval(row, row);
    }

    /** The table model over the current report. */
    private final class ReportModel implements LNTableModel {

        @Override
        public int getRowCount() {
            return report.getRowCount();
        }

        @Override
        public int getColumnCount() {
            return report.getColumns().size();
        }

        @Override
        public Object getDataItem(int row, int column) {
            List<SimpleTableReport.Cell> cells = report.getRows().get(row).getCells();
            return column < cells.size() ? cells.get(column).getValue() : null;
        }

        @Override
        public Object getColumnLabel(int labelRow, int column) {
            List<ln.base_data.Data> headers = report.getColumns().get(column).getHeaders();
            return headers.get(Math.min(labelRow, headers.size() - 1));
        }
    }
}
