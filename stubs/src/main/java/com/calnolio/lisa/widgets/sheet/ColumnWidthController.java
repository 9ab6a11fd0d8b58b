// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.sheet;

/** Keeps the widths of a sheet's columns and row labels and how much each grows with spare space. */
public interface ColumnWidthController {

    int getColumnWidth(int columnIndex);

    double getColumnAdjustingWeight(int columnIndex);

    int getRowLabelWidth(int rowIndex);

    double getRowLabelAdjustingWeight(int rowIndex);

    boolean setColumnWidth(int columnIndex, int width);

    boolean setColumnAdjustingWeight(int columnIndex, double weight);

    boolean setRowLabelWidth(int rowIndex, int width);
}
