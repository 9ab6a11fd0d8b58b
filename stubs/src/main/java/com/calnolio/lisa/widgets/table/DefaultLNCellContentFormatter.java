// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.table;

import ln.base_data.other.Symbol;

/** How a cell's value is shown: its text and symbol. */
public class DefaultLNCellContentFormatter {

    public String toString(Object value) {
        return value == null ? "" : value.toString();
    }

    public Symbol getSymbol(Object value) {
        return Symbol.NIL;
    }
}
