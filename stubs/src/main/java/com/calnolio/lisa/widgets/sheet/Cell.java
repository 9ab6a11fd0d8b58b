// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.sheet;

import com.calnolio.lisa.widgets.table.LNCellFormat;

/** A cell of a sheet: a value, or a formula that computes it; a format (null: the column's). */
public class Cell {

    private final Row row;
    private final int columnIndex;
    private Object value;
    private CellFormula formula;
    private LNCellFormat format;
    private boolean formatSet;

    Cell(Row row, int columnIndex) {
        this.row = row;
        this.columnIndex = columnIndex;
    }

    /** The value of the cell's formula, else of the row's, else the value kept. */
    public Object getValue() {
        CellFormula active = formula != null ? formula : row.getFormula();
        return active != null ? active.getValue(this) : value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** Enters a value: the cell's or the row's formula takes it, else the cell keeps it. */
    public boolean enterValue(Object newValue) {
        CellFormula active = formula != null ? formula : row.getFormula();
        if (active != null) {
            return active.setValue(this, newValue);
        }
        this.value = newValue;
        return true;
    }

    public void setFormula(CellFormula formula) {
        this.formula = formula;
    }

    public CellFormula getFormula() {
        return formula;
    }

    public void setFormat(LNCellFormat format) {
        this.format = format;
        this.formatSet = true;
    }

    /** The cell's format, else its column's. */
    public LNCellFormat getFormat() {
        return formatSet ? format : row.getSheet().getColumn(columnIndex).getFormat();
    }

    public Row getRow() {
        return row;
    }

    public int getColumnIndex() {
        return columnIndex;
    }
}
