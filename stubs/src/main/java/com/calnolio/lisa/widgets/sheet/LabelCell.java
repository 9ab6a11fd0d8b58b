// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.sheet;

import com.calnolio.lisa.widgets.table.LNCellFormat;

import ln.base_data.other.Symbol;

/** A label of a column or row: a value, a symbol and a format. */
public class LabelCell {

    private Object value;
    private Symbol symbol = Symbol.NIL;
    private LNCellFormat format;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    public void setSymbol(Symbol symbol) {
        this.symbol = symbol;
    }

    public LNCellFormat getFormat() {
        return format;
    }

    public void setFormat(LNCellFormat format) {
        this.format = format;
    }
}
