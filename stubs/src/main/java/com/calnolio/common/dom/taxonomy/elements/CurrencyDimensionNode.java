// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

/** The dimension of the transaction currencies. */
public class CurrencyDimensionNode extends DimensionElement {
}
