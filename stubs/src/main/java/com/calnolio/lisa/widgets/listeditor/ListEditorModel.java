// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.listeditor;

import java.util.List;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;

/** The full model of a list editor: values, labels, formats and the row operations it allows (by default none). */
public interface ListEditorModel {

    /** The directions a row can be moved in. */
    enum MoveDirection {
        UP, DOWN
    }

    default int getRowCount() {
        return 0;
    }

    default int getColumnCount() {
        return 0;
    }

    default int getColumnLabelRowCount() {
        return 0;
    }

    default int getRowLabelColumnCount() {
        return 0;
    }

    default Object getValue(int rowIndex, int columnIndex) {
        return null;
    }

    default void setValue(int rowIndex, int columnIndex, Object value) {
    }

    default LNCellFormat getCellFormat(int rowIndex, int columnIndex) {
        return null;
    }

    default LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        return null;
    }

    default LNTableCellType getCellType(int rowIndex, int columnIndex) {
        return null;
    }

    default LNTableCellType getCellTypeForMasterColumnInEmptyRow() {
        return null;
    }

    default String getReference(int rowIndex, int columnIndex) {
        return null;
    }

    default int getNonScrollableColumnCount() {
        return 0;
    }

    default int getMasterColumnIndex() {
        return 0;
    }

    default boolean isMasterColumnValueInsertable(Object value) {
        return false;
    }

    default boolean showColumnLabels() {
        return false;
    }

    /** The label of the view's column (row label columns included) at the label level. */
    default Data getColumnLabel(int rowIndex, int columnIndex) {
        return ln.base_data.text.Text.NIL;
    }

    default int getColumnLabelCellSpanning(int rowIndex, int columnIndex) {
        return 1;
    }

    default Data getRowLabel(int rowIndex, int columnIndex) {
        return ln.base_data.text.Text.NIL;
    }

    default Data getToolTip(int rowIndex, int columnIndex) {
        return ln.base_data.text.Text.NIL;
    }

    default boolean hasFooterRow() {
        return false;
    }

    default int getFooterCellSpanning(int columnIndex) {
        return 1;
    }

    default Object getFooterValue(int columnIndex) {
        return null;
    }

    default LNCellFormat getFooterCellFormat(int columnIndex) {
        return null;
    }

    default boolean isEmptyRowAddableAfter(int afterRow) {
        return false;
    }

    default void insertRow(int afterIndex, Object rowLabel) {
    }

    default boolean isRowRemovable(int rowIndex) {
        return false;
    }

    default boolean isRowDuplicateAble(int rowIndex) {
        return false;
    }

    default boolean isRowMovable(int rowIndex, MoveDirection direction) {
        return false;
    }

    default void moveRow(int fromIndex, int toIndex) {
    }

    default void removeRows(List<Integer> rows) {
    }

    default void duplicateRow(int rowIndex) {
    }

    default void addModelListener(ListEditorModelListener listener) {
    }

    default void removeModelListener(ListEditorModelListener listener) {
    }

    default void startChange() {
    }

    default void endChange() {
    }

    default void startMoveRows() {
    }

    default void endMoveRows() {
    }

    /** The editor's view tells the model how its rows map to the model's. */
    default void setViewModelRowIndexHandler(ViewModelIndexHandler indexHandler) {
    }
}
