// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.sheet;

import com.calnolio.lisa.widgets.table.LNCellFormat;

/** A column of a sheet: its index, format and an object of the caller. */
public class Column {

    private final int columnIndex;
    private LNCellFormat format;
    private Object userObject;

    Column(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public LNCellFormat getFormat() {
        return format;
    }

    public void setFormat(LNCellFormat format) {
        this.format = format;
    }

    public Object getUserObject() {
        return userObject;
    }

    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

    private com.calnolio.lisa.widgets.table.LNTableCellType cellType;
    private double adjustingWeight;

    public void setCellType(com.calnolio.lisa.widgets.table.LNTableCellType cellType) {
        this.cellType = cellType;
    }

    public com.calnolio.lisa.widgets.table.LNTableCellType getCellType() {
        return cellType;
    }

    /** How much of spare width the column takes. */
    public void setColumnAdjustingWeight(double weight) {
        this.adjustingWeight = weight;
    }

    public double getColumnAdjustingWeight() {
        return adjustingWeight;
    }
}
