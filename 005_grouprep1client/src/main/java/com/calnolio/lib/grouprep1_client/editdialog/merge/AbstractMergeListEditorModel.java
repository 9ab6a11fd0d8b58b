/*
 * Table model for merge dialogs, with a master row at index 0 above the rows to be merged. Each
 * column is described by a MergeColumn that reads, applies and formats values for a row. Setting a
 * value in the master row applies it to every row. Editing the last column of any other row resets
 * the master's value there to NOT_SELECTED. Rows cannot be added, removed or moved.
 */
package com.calnolio.lib.grouprep1_client.editdialog.merge;

import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellBorderStyle;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractMergeListEditorModel<T extends MergeRow> extends AbstractListEditorModel<T> {

    private final List<T> rows = new ArrayList<>();
    private final List<MergeColumns.MergeColumn<T>> columnDefinitions = new ArrayList<>();
    private final T masterEntry;
    /**
     * Example: three column definitions with one row-label column give model columns 0 and 1, and
     * this value is 1.
     */
    private final int lastEditableColumnIndex;

    protected AbstractMergeListEditorModel(List<T> rows, T masterEntry, List<MergeColumns.MergeColumn<T>> columnDefinitions) {
        super(0);
        this.masterEntry = masterEntry;
        // The check runs only when assertions are enabled. The master row goes in front of the
        // given rows, so model row n is element n-1 of the argument.
        assert !rows.isEmpty();
        setRowLabelColumnCount(1);
        this.rows.add(masterEntry);
        this.rows.addAll(rows);
        this.columnDefinitions.addAll(columnDefinitions);
        this.lastEditableColumnIndex = this.columnDefinitions.size() - 1 - getRowLabelColumnCount();
    }

    @Override
    public int getColumnCount() {
        return columnDefinitions.size() - getRowLabelColumnCount();
    }

    @Override
    public boolean isRowRemovable(int row) {
        return false;
    }

    @Override
    public boolean isEmptyRowAddableAfter(int row) {
        return false;
    }

    @Override
    public boolean isRowMovable(int row, ListEditorModel.MoveDirection direction) {
        return false;
    }

    @Override
    public void insertRow(int row, Object object) {

    }

    @Override
    public Object getValue(int row, int column) {
        // Model column indices skip the row-label column, so model column 0 uses definition 1.
        MergeColumns.MergeColumn<T> type = columnDefinitions.get(column + getRowLabelColumnCount());
        T mergeRow = rows.get(row);

        return type.extractValue(mergeRow);
    }

    @Override
    public void setValue(int row, int column, @Nullable Object value) {
        MergeColumns.MergeColumn<T> columnType = columnDefinitions.get(column + getRowLabelColumnCount());
        boolean changed = false;

        // Row 0 is the master. Its value is applied to every row in rows, the master included, and
        // changed is true if any row took the value.
        if (row == 0) {
            for (T rowValue : rows) {
                changed |= columnType.applyValue(rowValue, value);
            }
        } else {
            T mergeRow = rows.get(row);
            changed = columnType.applyValue(mergeRow, value);
            // Once a single row differs in the last column, the master's value no longer holds for
            // all rows, so it is reset. This reset does not by itself fire an event.
            if (changed && (column == lastEditableColumnIndex)) {
                columnType.applyValue(masterEntry, MergeRow.MergeDecision.NOT_SELECTED);
            }
        }

        if (changed) {
            fireModelChanged();
        }
    }

    @Override
    public LNCellFormat getCellFormat(int row, int column) {
        MergeColumns.MergeColumn<T> type = columnDefinitions.get(column + getRowLabelColumnCount());
        return type.formatCell(row == 0);
    }

    @Override
    public void adjustColumnLabelCellFormat(LNCellFormat format) {
        format.setBorderStyle(1, LNCellBorderStyle.GRAY);
    }

    @Override
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        return null;
    }

    @NotNull
    @Override
    public UIText getColumnLabel(int column, int level) {
        // Indexes the definitions without the row-label offset, unlike the value and format
        // methods.
        return columnDefinitions.get(column).getColumnLabel();
    }

    @NotNull
    @Override
    public UIText getRowLabel(int row, int column) {
        int index = rows.get(row).getIndex();
        // A row whose index is 0 is labelled with empty text.
        return UIText.GLOBAL(index == 0 ? "" : String.valueOf(index));
    }

    protected List<T> getList() {
        return rows;
    }
}
