// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements.table;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** A column of a table. */
public class TableColumnElement extends AbstractDOMNode {

    public boolean isCalculated() {
        return property("calculated", false);
    }

    public com.calnolio.common.dom.taxonomy.elements.enums.DataType getDataType() {
        return property("keyDataType", com.calnolio.common.dom.taxonomy.elements.enums.DataType.DECIMAL_NUMBER);
    }

    public com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditEnum getDebitCredit() {
        return property("keyDebitCredit", com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditEnum.NONE);
    }

    public com.calnolio.lisa.util.FormattedNumber getDecimalsAsFormattedNumber() {
        return property("keyDecimals", new com.calnolio.lisa.util.FormattedNumber(0, 0, false));
    }

    public com.calnolio.common.dom.taxonomy.elements.TableElement getParentTable() {
        return (com.calnolio.common.dom.taxonomy.elements.TableElement) getParent();
    }

    public TableColumnElement() {
    }

    public TableColumnElement(com.calnolio.common.dom.taxonomy.elements.enums.ColumnType columnType) {
        getEditController().setValue(null, "calculated", columnType == com.calnolio.common.dom.taxonomy.elements.enums.ColumnType.CALCULATED_COLUMN);
    }

    /** The list a choice column selects from. */
    public com.calnolio.common.dom.taxonomy.elements.EnumElement getEnumeration() {
        return property("keySelectionFromEnum", null);
    }

    public ColumnContainer getColumnContainer() {
        return new ColumnContainer();
    }

    /** The column's configuration. */
    public class ColumnContainer {

        public void setSelectedEnum(com.calnolio.common.dom.base.DOMExecutionContext context, String key, com.calnolio.common.dom.taxonomy.elements.EnumElement enumElement) {
            getEditController().setValue(null, key, enumElement);
        }
    }
}
