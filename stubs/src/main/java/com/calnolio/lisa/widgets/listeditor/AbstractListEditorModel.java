// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.listeditor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/** The rows of a list editor, by row index; a value chosen for the master column of the empty row is inserted through insertRow. */
public abstract class AbstractListEditorModel<T> implements ListEditorModel {

    private final int masterColumn;
    private final LNTableCellType[] cellTypes;
    private AbstractColumnBasedListEditorModel<T> columnBased;

    protected AbstractListEditorModel(int masterColumn, LNTableCellType... cellTypes) {
        this.masterColumn = masterColumn;
        this.cellTypes = cellTypes.length == 0 ? new LNTableCellType[] {null} : cellTypes;
    }

    protected abstract List<T> getList();

    public abstract void insertRow(int row, Object masterValue);

    public abstract Object getValue(int row, int column);

    public abstract void setValue(int row, int column, Object value);

    public abstract LNCellFormat getCellFormat(int row, int column);

    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        return getCellFormat(0, masterColumn);
    }

    public Data getColumnLabel(int column, int level) {
        return UIText.DE("");
    }

    public boolean isMasterColumnValueInsertable(Object value) {
        return true;
    }

    public boolean isRowRemovable(int row) {
        return true;
    }

    public int getColumnCount() {
        return cellTypes.length;
    }

    protected void fireModelChanged() {
        if (columnBased != null) {
            columnBased.fireModelChanged();
        }
        fireModelListeners();
    }

    /** Stand-in internal: the same rows as the column-based model that the list editor shows. */
    AbstractColumnBasedListEditorModel<T> asColumnBased() {
        if (columnBased == null) {
            List<Column<T>> columns = new ArrayList<>();
            for (int c = 0; c < getColumnCount(); c++) {
                int column = c;
                columns.add(new Column<T>() {
                    @Override
                    public Object getValue(T row, int columnIndex) {
                        return AbstractListEditorModel.this.getValue(getList().indexOf(row), column);
                    }

                    @Override
                    public boolean updateRowObject(T row, Object value, int columnIndex) {
                        AbstractListEditorModel.this.setValue(getList().indexOf(row), column, value);
                        return true;
                    }

                    @Override
                    public LNCellFormat getCellFormat(T row) {
                        return AbstractListEditorModel.this.getCellFormat(getList().indexOf(row), column);
                    }

                    /** Asked by the column with the row label columns, which the list editor does not show. */
                    @Override
                    public Data getColumnLabel(int columnIndex) {
                        return AbstractListEditorModel.this.getColumnLabel(column + getRowLabelColumnCount(), 0);
                    }

                    @Override
                    public LNTableCellType getCellType(T row) {
                        return cellTypes[Math.min(column, cellTypes.length - 1)];
                    }
                });
            }
            columnBased = new AbstractColumnBasedListEditorModel<T>(masterColumn, null, columns, null, Function.identity()) {
                @Override
                public List<T> getList() {
                    return AbstractListEditorModel.this.getList();
                }

                @Override
                protected void setList(List<T> list) {
                }

                @Override
                public boolean isMasterColumnValueInsertable(Object value) {
                    return AbstractListEditorModel.this.isMasterColumnValueInsertable(value);
                }

                @Override
                public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
                    return AbstractListEditorModel.this.getCellFormatForMasterColumnInEmptyRow();
                }

                @Override
                public boolean insert(Object masterValue) {
                    if (!isMasterColumnValueInsertable(masterValue)) {
                        return false;
                    }
                    insertRow(getList().size(), masterValue);
                    fireModelChanged();
                    return true;
                }

                @Override
                public void remove(int row) {
                    if (isRowRemovable(row)) {
                        super.remove(row);
                    }
                }
            };
        }
        return columnBased;
    }
    public LNTableCellType getCellType(int row, int column) {
        return cellTypes[Math.min(column, cellTypes.length - 1)];
    }

    /** The link a cell leads to; none. */
    public String getReference(int row, int column) {
        return null;
    }

    private int rowLabelColumnCount;
    private final java.util.List<ListEditorModelListener> modelListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    public void setRowLabelColumnCount(int count) {
        this.rowLabelColumnCount = count;
    }

    public int getRowLabelColumnCount() {
        return rowLabelColumnCount;
    }

    public boolean isEmptyRowAddableAfter(int row) {
        return true;
    }

    public boolean isRowMovable(int row, ListEditorModel.MoveDirection direction) {
        return true;
    }

    public void adjustColumnLabelCellFormat(LNCellFormat format) {
    }

    public Data getRowLabel(int row, int column) {
        return UIText.DE("");
    }

    public void addModelListener(ListEditorModelListener listener) {
        modelListeners.add(listener);
    }

    public void removeModelListener(ListEditorModelListener listener) {
        modelListeners.remove(listener);
    }

    /** Tells the model listeners that the rows changed. */
    protected void fireModelListeners() {
        modelListeners.forEach(ListEditorModelListener::modelChanged);
    }

    /** Whether the cell's value may be cut (the stand-in's list editor has no clipboard). */
    public boolean isCutAvailable(int row, int column) {
        return true;
    }
}
