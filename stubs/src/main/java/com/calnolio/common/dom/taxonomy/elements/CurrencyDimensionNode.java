// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

/** The dimension of the transaction currencies. */
public class CurrencyDimensionNode extends DimensionElement {

    public java.util.List<CurrencyDimensionElementNode> getAllCurrencyElements() {
        java.util.List<CurrencyDimensionElementNode> result = new java.util.ArrayList<>();
        getChildren().forEach(c -> {
            if (c instanceof CurrencyDimensionElementNode) {
                result.add((CurrencyDimensionElementNode) c);
            }
        });
        return result;
    }
}
