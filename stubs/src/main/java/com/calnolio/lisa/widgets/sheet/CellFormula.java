// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.sheet;

/** Computes a cell's value and takes a value entered into it. */
public interface CellFormula {

    Object getValue(Cell cell);

    /** Whether the value was taken. */
    boolean setValue(Cell cell, Object value);
}
