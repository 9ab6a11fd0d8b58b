// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.listeditor;

import java.util.List;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;

/** The full model of a list editor: values, labels, formats and the row operations it allows. */
public interface ListEditorModel {

    /** The directions a row can be moved in. */
    enum MoveDirection {
        UP, DOWN
    }

    int getRowCount();

    int getColumnCount();

    int getColumnLabelRowCount();

    int getRowLabelColumnCount();

    Object getValue(int rowIndex, int columnIndex);

    void setValue(int rowIndex, int columnIndex, Object value);

    LNCellFormat getCellFormat(int rowIndex, int columnIndex);

    LNCellFormat getCellFormatForMasterColumnInEmptyRow();

    LNTableCellType getCellType(int rowIndex, int columnIndex);

    LNTableCellType getCellTypeForMasterColumnInEmptyRow();

    String getReference(int rowIndex, int columnIndex);

    int getNonScrollableColumnCount();

    int getMasterColumnIndex();

    boolean isMasterColumnValueInsertable(Object value);

    boolean showColumnLabels();

    /** The label of the view's column (row label columns included) at the label level. */
    Data getColumnLabel(int rowIndex, int columnIndex);

    int getColumnLabelCellSpanning(int rowIndex, int columnIndex);

    Data getRowLabel(int rowIndex, int columnIndex);

    Data getToolTip(int rowIndex, int columnIndex);

    boolean hasFooterRow();

    int getFooterCellSpanning(int columnIndex);

    Object getFooterValue(int columnIndex);

    LNCellFormat getFooterCellFormat(int columnIndex);

    boolean isEmptyRowAddableAfter(int afterRow);

    void insertRow(int afterIndex, Object rowLabel);

    boolean isRowRemovable(int rowIndex);

    boolean isRowDuplicateAble(int rowIndex);

    boolean isRowMovable(int rowIndex, MoveDirection direction);

    void moveRow(int fromIndex, int toIndex);

    void removeRows(List<Integer> rows);

    void duplicateRow(int rowIndex);

    void addModelListener(ListEditorModelListener listener);

    void removeModelListener(ListEditorModelListener listener);

    void startChange();

    void endChange();

    void startMoveRows();

    void endMoveRows();

    /** The editor's view tells the model how its rows map to the model's. */
    void setViewModelRowIndexHandler(ViewModelIndexHandler indexHandler);
}
