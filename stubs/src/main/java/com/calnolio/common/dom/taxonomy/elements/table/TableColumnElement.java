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
}
