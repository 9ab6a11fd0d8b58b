// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.listeditor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntConsumer;

import javax.swing.AbstractCellEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.complexdata.ComplexDataCellEditor;
import com.calnolio.lisa.widgets.field.DayField;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableSelection;
import com.calnolio.lisa.widgets.util.LNMultiCheckBox;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.time.point.Date;

/** A table over a list editor model; "+" inserts a value of the master column's choices, "-" removes the selected row. */
public class ListEditor extends JPanel implements Usable {

    private AbstractColumnBasedListEditorModel<Object> model;
    private final Set<Object> listened = Collections.newSetFromMap(new IdentityHashMap<>());
    private final TableModel tableModel = new TableModel();
    private final JTable table = new JTable(tableModel) {
        /** A cell whose format supplies a field of its own is edited with it. */
        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            Component field = getModel() == tableModel ? tableModel.field(row, column) : null;
            return field == null ? super.getCellEditor(row, column) : fieldEditors.computeIfAbsent(field, FieldEditor::new);
        }

        /** A full model's tool tip of the cell under the mouse (its row labels have none). */
        @Override
        public String getToolTipText(java.awt.event.MouseEvent event) {
            int row = rowAtPoint(event.getPoint());
            int column = columnAtPoint(event.getPoint()) - (tipModel == null ? 0 : tipModel.getRowLabelColumnCount());
            ln.base_data.Data tip = tipModel == null || row < 0 || column < 0 ? null : tipModel.getToolTip(row, column);
            return tip == null || tip.isNIL() ? null : String.valueOf(tip);
        }

        /** The field gets the model's value, not its text. */
        @Override
        public Component prepareEditor(TableCellEditor editor, int row, int column) {
            return editor instanceof FieldEditor ? editor.getTableCellEditorComponent(this, tableModel.rawValue(row, column), true, row, column)
                    : super.prepareEditor(editor, row, column);
        }
    };
    private final Map<Component, FieldEditor> fieldEditors = new HashMap<>();
    private final JButton addButton = new JButton("+");
    private final JButton removeButton = new JButton("-");
    private final List<Runnable> editorListeners = new CopyOnWriteArrayList<>();
    private boolean usable = true;

    public ListEditor() {
        super(new BorderLayout());
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(new Dimension(360, 110));
        add(scrollPane, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 0));
        buttons.add(addButton);
        buttons.add(removeButton);
        add(buttons, BorderLayout.SOUTH);
        addButton.addActionListener(e -> addRow());
        removeButton.addActionListener(e -> {
            if (table.getSelectedRow() >= 0) {
                model.remove(table.getSelectedRow());
            }
        });
    }

    public ListEditor(AbstractColumnBasedListEditorModel<?> model, boolean editable) {
        this();
        setModel(model);
        setAddAndRemoveAvailable(editable);
    }

    @SuppressWarnings("unchecked")
    public void setModel(AbstractColumnBasedListEditorModel<?> newModel) {
        model = (AbstractColumnBasedListEditorModel<Object>) newModel;
        if (listened.add(newModel)) {
            newModel.addModelListener(new ListEditorModelListener() {
                @Override
                public void modelChanged() {
                    if (model == newModel) {
                        tableModel.fireTableStructureChanged();
                        editorListeners.forEach(Runnable::run);
                    }
                }

                @Override
                public void columnValueChanged(int column) {
                    tableModel.fireTableDataChanged();
                }
            });
        }
        tableModel.fireTableStructureChanged();
    }

    private void addRow() {
        LNCellFormat format = model.getCellFormatForMasterColumnInEmptyRow();
        List<Object> choices = new ArrayList<>();
        if (format != null && format.getCellEditor() instanceof JComboBox) {
            ComboBoxModel<?> choiceModel = ((JComboBox<?>) format.getCellEditor()).getModel();
            for (int i = 0; i < choiceModel.getSize(); i++) {
                choices.add(choiceModel.getElementAt(i));
            }
        }
        if (!choices.isEmpty()) {
            Object value = JOptionPane.showInputDialog(this, null, "Hinzuf\u00fcgen", JOptionPane.PLAIN_MESSAGE, null, choices.toArray(), choices.get(0));
            if (value != null && format.getCellEditor() instanceof TreeSelectionField) {
                // a tree field's entry stands for its node, where the field's check takes it
                try {
                    value = ((TreeSelectionField) format.getCellEditor()).toCheckedObject(value);
                } catch (SelectionException refused) {
                    LNOptionPane.showErrorMessage(this, UIText.DE("Auswahl"), refused.getDescription());
                    return;
                }
            }
            if (value != null) {
                model.insert(value);
            }
        } else if (format != null && format.getCellEditor() == null) {
            // a master column edited as text: the typed value starts the row
            String value = JOptionPane.showInputDialog(this, null, "Hinzuf\u00fcgen", JOptionPane.PLAIN_MESSAGE);
            if (value != null) {
                model.insert(value);
            }
        }
    }

    public void setPrintAvailable(boolean available) {
    }

    public void setMoveAvailable(boolean available) {
    }

    public void setAddAndRemoveAvailable(boolean available) {
        addButton.setVisible(available);
        removeButton.setVisible(available);
    }

    /** Told after each change of the model's rows. */
    public void addListViewModelEditorListener(Runnable listener) {
        editorListeners.add(listener);
    }

    /** Told the row that gets the focus, -1 for none. */
    public void addListEditorFocusedRowEditorListener(IntConsumer listener) {
        table.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                listener.accept(table.getSelectionModel().getLeadSelectionIndex());
            }
        });
    }

    public LNTableSelection getSelection() {
        return new LNTableSelection(table.getSelectedRows());
    }

    @Override
    public void setUsable(boolean usable) {
        this.usable = usable;
        addButton.setEnabled(usable);
        removeButton.setEnabled(usable);
    }

    private final class TableModel extends AbstractTableModel {

        private List<Object> rows() {
            return model == null ? List.of() : model.getList();
        }

        @Override
        public int getRowCount() {
            return rows().size();
        }

        @Override
        public int getColumnCount() {
            return model == null ? 0 : model.getColumns().size();
        }

        @Override
        public String getColumnName(int column) {
            return String.valueOf(model.getColumns().get(column).getColumnLabel(column));
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return !rows().isEmpty() && getValueAt(0, column) instanceof Boolean ? Boolean.class : Object.class;
        }

        Object rawValue(int row, int column) {
            return model.getColumns().get(column).getValue(rows().get(row), column);
        }

        /** The field that the cell's format supplies to edit it; none for a check box or text cell. */
        Component field(int row, int column) {
            LNCellFormat format = model.getColumns().get(column).getCellFormat(rows().get(row));
            return format == null || getValueAt(row, column) instanceof Boolean ? null : format.getCellEditor();
        }

        @Override
        public Object getValueAt(int row, int column) {
            Column<Object> col = model.getColumns().get(column);
            Object value = col.getValue(rows().get(row), column);
            // a cell without a format of its own is shown as plain text
            LNCellFormat format = col.getCellFormat(rows().get(row));
            return value instanceof Bool ? (Object) ((Bool) value).isTrue()
                    : (format == null ? new com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter() : format.getCellContentFormatter()).toString(value);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            Object rowObject = rows().get(row);
            Column<Object> col = model.getColumns().get(column);
            LNCellFormat format = col.getCellFormat(rowObject);
            // a text cell without an editor of its own is edited as text
            return usable && format != null && format.isEditable() && (getValueAt(row, column) instanceof Boolean || field(row, column) != null
                    || format.getCellEditor() == null && col.getCellType(rowObject) == com.calnolio.lisa.widgets.table.LNTableCellType.STRING_CELL_TYPE);
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            // a field that was left as it was sets nothing
            if (field(row, column) != null && java.util.Objects.equals(value, rawValue(row, column))) {
                return;
            }
            model.update(row, column, value instanceof Boolean ? Bool.valueOf((Boolean) value) : value);
        }
    }

    /** A row-based model, shown as the same rows by columns. */
    public void setModel(AbstractListEditorModel<?> newModel) {
        rowModel = newModel;
        setModel(newModel.asColumnBased());
    }
    private ListEditor synchronizedListEditor;

    /** The editor whose column widths this one follows. */
    public void setSynchronizedListEditor(ListEditor editor) {
        this.synchronizedListEditor = editor;
    }

    /** Both editors' columns get the wider of their preferred widths. */
    public void adjustToSynchronizedPreferredColumnWitdh() {
        if (synchronizedListEditor == null) {
            return;
        }
        int columns = Math.min(table.getColumnCount(), synchronizedListEditor.table.getColumnCount());
        for (int c = 0; c < columns; c++) {
            int width = Math.max(table.getColumnModel().getColumn(c).getPreferredWidth(),
                    synchronizedListEditor.table.getColumnModel().getColumn(c).getPreferredWidth());
            table.getColumnModel().getColumn(c).setPreferredWidth(width);
            synchronizedListEditor.table.getColumnModel().getColumn(c).setPreferredWidth(width);
        }
    }
    private Object hyperlinkHandler;

    /** Follows the links in the editor's cells. */
    public void setHyperlinkHandler(Object handler) {
        this.hyperlinkHandler = handler;
    }

    /** Selects the row, none for null or -1. */
    public void setSelection(Integer row) {
        if (row == null || row < 0) {
            table.clearSelection();
        } else {
            table.setRowSelectionInterval(row, row);
        }
    }

    /** The row with the focus, -1 for none. */
    public int getFocusedRowIndex() {
        return table.getSelectionModel().getLeadSelectionIndex();
    }

    /** The row-based model set last; null where a column-based one is shown. */
    public AbstractListEditorModel<?> getListEditorModel() {
        return rowModel;
    }
    private AbstractListEditorModel<?> rowModel;
    private ListEditorModel tipModel;

    /**
     * A full list editor model: its row labels as the first columns, its column labels as headers, asked by the
     * view's column (label columns included) and label level (the view's rows are the model's).
     */
    public void setModel(ListEditorModel fullModel) {
        fullModel.setViewModelRowIndexHandler(new ViewModelIndexHandler() {
            @Override
            public int getModelRowIndex(int viewRowIndex) {
                return viewRowIndex;
            }

            @Override
            public int getViewRowIndex(int modelRowIndex) {
                return modelRowIndex;
            }
        });
        int labelColumns = fullModel.getRowLabelColumnCount();
        tipModel = fullModel;
        table.setModel(new AbstractTableModel() {
            @Override
            public int getRowCount() {
                return fullModel.getRowCount();
            }

            @Override
            public int getColumnCount() {
                return labelColumns + fullModel.getColumnCount();
            }

            @Override
            public String getColumnName(int column) {
                return String.valueOf(fullModel.getColumnLabel(column, 0));
            }

            @Override
            public Object getValueAt(int row, int column) {
                Object value = column < labelColumns ? fullModel.getRowLabel(row, column) : fullModel.getValue(row, column - labelColumns);
                return value == null ? "" : String.valueOf(value);
            }
        });
        setAddAndRemoveAvailable(false);
    }

    public ListEditor(AbstractListEditorModel<?> model) {
        this();
        setModel(model);
    }

    /**
     * Edits a cell with the field its format supplies, on the model's value: a combo box's choice, a day
     * field's day, a dialog button's content, a multi check box's choice, else a text field's text. Choosing,
     * Enter, new content from the button's dialog or a click on the check box ends the edit.
     */
    private static final class FieldEditor extends AbstractCellEditor implements TableCellEditor {

        private final Component field;
        private boolean preparing;
        private Object treeFieldValue;

        FieldEditor(Component field) {
            this.field = field;
            if (field instanceof JComboBox) {
                ((JComboBox<?>) field).putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
                ((JComboBox<?>) field).addActionListener(e -> stop());
            } else if (field instanceof JTextField) {
                ((JTextField) field).addActionListener(e -> stop());
            } else if (field instanceof ComplexDataCellEditor) {
                field.addPropertyChangeListener("content", e -> stop());
            } else if (field instanceof LNMultiCheckBox) {
                field.addPropertyChangeListener("value", e -> stop());
            }
        }

        private void stop() {
            if (!preparing) {
                stopCellEditing();
            }
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            preparing = true;
            if (field instanceof JComboBox) {
                ((JComboBox<?>) field).setSelectedItem(listed((JComboBox<?>) field, value));
            } else if (field instanceof DayField) {
                ((DayField) field).setValue((Date) value);
            } else if (field instanceof ComplexDataCellEditor) {
                ((ComplexDataCellEditor<?>) field).setContent(value);
            } else if (field instanceof LNMultiCheckBox) {
                ((LNMultiCheckBox) field).setValue(value);
            } else if (field instanceof JTextComponent) {
                ((JTextComponent) field).setText(value == null ? "" : value.toString());
            }
            preparing = false;
            return field;
        }

        /**
         * The combo box's item of the value: the model's views are other objects than the field's, the same object ID
         * (a tree field's item is the path to it).
         */
        private static Object listed(JComboBox<?> field, Object value) {
            for (int i = 0; value instanceof IdentifiableView && i < field.getItemCount(); i++) {
                Object item = field.getItemAt(i);
                Object node = item instanceof TreeSelectionFieldTreePath && ((TreeSelectionFieldTreePath) item).getTreePath() != null
                        ? ((TreeSelectionFieldTreePath) item).getTreePath().getLastPathComponent() : item;
                if (node instanceof IdentifiableView && ((IdentifiableView) node).getObjectID() == ((IdentifiableView) value).getObjectID()) {
                    return item;
                }
            }
            return value;
        }

        /** A tree field's entry gives its node; the empty entry or one that the field's check refuses leaves the cell as it was. */
        @Override
        public boolean stopCellEditing() {
            if (field instanceof TreeSelectionField) {
                try {
                    treeFieldValue = ((TreeSelectionField) field).toCheckedObject(((TreeSelectionField) field).getSelectedItem());
                } catch (SelectionException refused) {
                    treeFieldValue = null;
                }
                if (treeFieldValue == null) {
                    cancelCellEditing();
                    return true;
                }
            }
            return super.stopCellEditing();
        }

        @Override
        public Object getCellEditorValue() {
            return field instanceof TreeSelectionField ? treeFieldValue
                    : field instanceof JComboBox ? ((JComboBox<?>) field).getSelectedItem()
                    : field instanceof DayField ? ((DayField) field).getValue()
                    : field instanceof ComplexDataCellEditor ? ((ComplexDataCellEditor<?>) field).getContent()
                    : field instanceof LNMultiCheckBox ? ((LNMultiCheckBox) field).getValue()
                    : field instanceof JTextComponent ? ((JTextComponent) field).getText() : null;
        }
    }
}
