// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.sheet;

import java.util.ArrayList;
import java.util.List;

/** A row of a sheet: its cells (come into being when asked for) and an object of the caller. */
public class Row {

    private final Sheet sheet;
    private final int rowIndex;
    private final List<Cell> cells = new ArrayList<>();
    private Object userObject;

    Row(Sheet sheet, int rowIndex) {
        this.sheet = sheet;
        this.rowIndex = rowIndex;
    }

    public Cell getCell(int columnIndex) {
        while (cells.size() <= columnIndex) {
            cells.add(new Cell(this, cells.size()));
        }
        return cells.get(columnIndex);
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public Sheet getSheet() {
        return sheet;
    }

    public Object getUserObject() {
        return userObject;
    }

    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

    private CellFormula formula;

    /** A formula for all cells of the row that have none of their own. */
    public void setFormula(CellFormula formula) {
        this.formula = formula;
    }

    public CellFormula getFormula() {
        return formula;
    }
}
