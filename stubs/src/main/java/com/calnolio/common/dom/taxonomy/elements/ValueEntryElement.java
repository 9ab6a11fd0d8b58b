// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

/** An element that takes values in an instance document: a concept or a table column. */
public interface ValueEntryElement {

    com.calnolio.common.dom.taxonomy.elements.enums.DataType getDataType();

    EnumElement getSelectedEnum();

    com.calnolio.lisa.util.FormattedNumber getDecimalsAsFormattedNumber();

    String getIdentifier();
}
