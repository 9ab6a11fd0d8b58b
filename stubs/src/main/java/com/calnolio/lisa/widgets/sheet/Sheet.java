// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.sheet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A grid of cells in rows and columns, with column and row labels; views repaint when told it changed. */
public class Sheet {

    private final List<Column> columns = new ArrayList<>();
    private final List<Row> rows = new ArrayList<>();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private ColumnLabels columnLabels = new ColumnLabels();
    private RowLabels rowLabels = new RowLabels();

    /** No rows, columns or labels any more. */
    public void clear() {
        columns.clear();
        rows.clear();
        columnLabels = new ColumnLabels();
        rowLabels = new RowLabels();
    }

    public ColumnLabels addColumnLabels() {
        columnLabels = new ColumnLabels();
        return columnLabels;
    }

    public RowLabels addRowLabels() {
        rowLabels = new RowLabels();
        return rowLabels;
    }

    public ColumnLabels getColumnLabels() {
        return columnLabels;
    }

    public Column addColumn() {
        Column column = new Column(columns.size());
        columns.add(column);
        return column;
    }

    public Row addRow() {
        Row row = new Row(this, rows.size());
        rows.add(row);
        return row;
    }

    public Column getColumn(int index) {
        return columns.get(index);
    }

    public Row getRow(int index) {
        return rows.get(index);
    }

    public int getColumnCount() {
        return columns.size();
    }

    public int getRowCount() {
        return rows.size();
    }

    public void setColumnWidthController(ColumnWidthController controller) {
    }

    /** The views show the sheet anew. */
    public void fireSheetChanged() {
        listeners.forEach(Runnable::run);
    }

    /** Stand-in internal: a view hears of changes. */
    public void addSheetListener(Runnable listener) {
        listeners.add(listener);
    }
}
