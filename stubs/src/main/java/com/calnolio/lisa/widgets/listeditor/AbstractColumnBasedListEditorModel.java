// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.listeditor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.Function;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.table.LNCellFormat;

/**
 * The rows of a list editor, by columns. A value chosen in the master column of the empty last row
 * becomes a new row through the row creator.
 */
public abstract class AbstractColumnBasedListEditorModel<T> {

    private final int masterColumn;
    private final List<Column<T>> columns;
    private final BiFunction<Integer, Object, T> rowCreator;
    private final List<ListEditorModelListener> listeners = new CopyOnWriteArrayList<>();

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected AbstractColumnBasedListEditorModel(int masterColumn, UIContext context, List<? extends Column> columns,
            BiFunction<Integer, Object, T> rowCreator, Function<T, T> rowCopier) {
        this.masterColumn = masterColumn;
        this.columns = (List<Column<T>>) (List) List.copyOf(columns);
        this.rowCreator = rowCreator;
    }

    public abstract List<T> getList();

    protected abstract void setList(List<T> list);

    public boolean isMasterColumnValueInsertable(Object value) {
        return true;
    }

    /** The master column's format in the empty row; its cell editor offers the values to insert. */
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        return getList().isEmpty() ? null : columns.get(masterColumn).getCellFormat(getList().get(0));
    }

    public void addModelListener(ListEditorModelListener listener) {
        listeners.add(listener);
    }

    protected void fireModelChanged() {
        listeners.forEach(ListEditorModelListener::modelChanged);
    }

    /** Stand-in internal: the columns, inserting a row and changing a cell. */
    public List<Column<T>> getColumns() {
        return columns;
    }

    public boolean insert(Object masterValue) {
        if (!isMasterColumnValueInsertable(masterValue)) {
            return false;
        }
        getList().add(rowCreator.apply(getList().size(), masterValue));
        fireModelChanged();
        return true;
    }

    public void remove(int row) {
        getList().remove(row);
        fireModelChanged();
    }

    public void update(int row, int column, Object value) {
        if (columns.get(column).updateRowObject(getList().get(row), value, column)) {
            listeners.forEach(l -> l.columnValueChanged(column));
        }
    }
}
