// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import ln.base_data.text.Name;

/** A currency of the currency dimension. */
public class CurrencyDimensionElementNode extends DimensionElementElement {

    private final Name currencyName;
    private final int decimalDigits;

    public CurrencyDimensionElementNode(Name currencyName, int decimalDigits) {
        this.currencyName = currencyName;
        this.decimalDigits = decimalDigits;
    }

    public Name getCurrencyName() {
        return currencyName;
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }
}
