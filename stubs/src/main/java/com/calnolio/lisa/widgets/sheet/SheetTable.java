// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.sheet;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTable;
import com.calnolio.lisa.widgets.table.LNTableCell;
import com.calnolio.lisa.widgets.table.LNTableContext;
import com.calnolio.lisa.widgets.table.LNTableSelection;
import com.calnolio.lisa.widgets.table.LNTableSelectionEvent;
import com.calnolio.lisa.widgets.table.LNTableSelectionListener;
import com.calnolio.lisa.widgets.table.LNTableSelectionModel;
import com.calnolio.lisa.widgets.table.LNTableUserInteractionEvent;

/**
 * Shows a sheet in a table: its column labels as headers, its cells' values; a cell whose format has a combo box
 * editor can be edited (the value goes to the cell's formula). Clicks and the context menu go to the table's control
 * model; the table's selection is kept in the selection model.
 */
public class SheetTable extends JPanel {

    private final Sheet sheet;
    private final LNTable table = new LNTable() {
        /** The editor of the cell's format (a combo box). */
        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            java.awt.Component editor = sheet.getRow(row).getCell(column).getFormat().getCellEditor();
            return editor instanceof JComboBox ? new DefaultCellEditor((JComboBox<?>) editor) : super.getCellEditor(row, column);
        }
    };
    private final LNTableSelectionModel selectionModel = new LNTableSelectionModel();
    private final Model model = new Model();
    private boolean syncing;

    public SheetTable(Sheet sheet) {
        super(new BorderLayout());
        this.sheet = sheet;
        table.setModel(model);
        table.setCellSelectionEnabled(true);
        add(new JScrollPane(table), BorderLayout.CENTER);
        sheet.addSheetListener(model::fireTableStructureChanged);
        table.getSelectionModel().addListSelectionListener(e -> selectFromTable(e.getValueIsAdjusting()));
        table.getColumnModel().getSelectionModel().addListSelectionListener(e -> selectFromTable(e.getValueIsAdjusting()));
        selectionModel.addSelectionListener(new LNTableSelectionListener() {
            @Override
            public void selectionWillChange(LNTableSelectionEvent event) {
            }

            @Override
            public void selectionChanged(LNTableSelectionEvent event) {
                if (!syncing) {
                    showSelection(event.getNewSelection());
                }
            }
        });
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int column = table.columnAtPoint(e.getPoint());
                if (column >= 0 && table.getControlModel().isSingleClickInteractable(-1, column)) {
                    interact(new LNTableCell(-1, column));
                }
            }
        });
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                int column = table.columnAtPoint(e.getPoint());
                if (SwingUtilities.isRightMouseButton(e)) {
                    if (row >= 0 && !table.isCellSelected(row, column)) {
                        table.changeSelection(row, column, false, false);
                    }
                    UserActionList actions = table.getControlModel().getUserActionList(context(new LNTableCell(row, column)));
                    actions.createPopupMenu().show(table, e.getX(), e.getY());
                } else if (row >= 0 && table.getControlModel().isSingleClickInteractable(row, column)) {
                    interact(new LNTableCell(row, column));
                }
            }
        });
    }

    private boolean autoCalcPreferredColumnWidth = true;

    /** Whether the columns take their preferred widths by themselves on each change. */
    public void setAutoCalcPreferredColumnWidth(boolean auto) {
        this.autoCalcPreferredColumnWidth = auto;
    }

    public Sheet getSheet() {
        return sheet;
    }

    public LNTable getTable() {
        return table;
    }

    public LNTableSelectionModel getSelectionModel() {
        return selectionModel;
    }

    private LNTableContext context(LNTableCell cell) {
        return new LNTableContext(selectionModel.getSelection(), cell, table.isEnabled());
    }

    /** Stand-in internal: a click on the cell (row -1: a column label), as the control model allows. */
    public void interact(LNTableCell cell) {
        table.getControlModel().userInteracted(new LNTableUserInteractionEvent(context(cell)));
    }

    private void selectFromTable(boolean adjusting) {
        if (adjusting || syncing) {
            return;
        }
        int[] rows = table.getSelectedRows();
        int[] columns = table.getSelectedColumns();
        if (rows.length > 0 && columns.length > 0) {
            syncing = true;
            try {
                selectionModel.setSelection(new LNTableSelection(rows[0], columns[0], rows[rows.length - 1], columns[columns.length - 1]), false, false);
            } finally {
                syncing = false;
            }
        }
    }

    /** The table shows the selection model's selection (whole rows where it names no column). */
    private void showSelection(LNTableSelection selection) {
        int first = selection.getFirstSelectedRow();
        int last = Math.min(selection.getLastSelectedRow(), table.getRowCount() - 1);
        int firstColumn = Math.max(selection.getFirstSelectedColumn(), 0);
        int lastColumn = Math.min(selection.getFirstSelectedColumn() < 0 ? Integer.MAX_VALUE : selection.getLastSelectedColumn(), table.getColumnCount() - 1);
        syncing = true;
        table.clearSelection();
        if (first >= 0 && first <= last && firstColumn <= lastColumn) {
            table.setRowSelectionInterval(first, last);
            table.setColumnSelectionInterval(firstColumn, lastColumn);
        }
        syncing = false;
    }

    private final class Model extends AbstractTableModel {

        @Override
        public int getRowCount() {
            return sheet.getRowCount();
        }

        @Override
        public int getColumnCount() {
            return sheet.getColumnCount();
        }

        @Override
        public String getColumnName(int column) {
            Object label = column < sheet.getColumnLabels().getLabelCount() ? sheet.getColumnLabels().getLabelCell(column).getValue() : null;
            return label == null ? "" : String.valueOf(label);
        }

        @Override
        public Object getValueAt(int row, int column) {
            Object value = sheet.getRow(row).getCell(column).getValue();
            return value == null ? "" : value;
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return sheet.getRowCount() > 0 && sheet.getRow(0).getCell(column).getValue() instanceof Boolean ? Boolean.class : Object.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            LNCellFormat format = sheet.getRow(row).getCell(column).getFormat();
            return table.isEnabled() && format != null
                   && (format.getCellEditor() instanceof JComboBox || sheet.getRow(row).getCell(column).getValue() instanceof Boolean);
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            sheet.getRow(row).getCell(column).enterValue(value);
        }
    }
}
