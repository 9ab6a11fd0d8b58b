// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.table;

/** The values of a table: rows and columns of data items under one row of column labels. */
public interface LNTableModel {

    int getRowCount();

    int getColumnCount();

    Object getDataItem(int row, int column);

    Object getColumnLabel(int labelRow, int column);
}
