// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements.table;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** A column of a table. */
public class TableColumnElement extends AbstractDOMNode implements com.calnolio.common.dom.taxonomy.elements.ValueEntryElement, com.calnolio.common.dom.taxonomy.elements.HttpOutputTaxonomyNode {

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

    public TableColumnElement() {
    }

    public TableColumnElement(com.calnolio.common.dom.taxonomy.elements.enums.ColumnType columnType) {
        getEditController().setValue(null, "calculated", columnType == com.calnolio.common.dom.taxonomy.elements.enums.ColumnType.CALCULATED_COLUMN);
    }

    /** The list a choice column selects from. */
    public com.calnolio.common.dom.taxonomy.elements.EnumElement getEnumeration() {
        return property("keySelectionFromEnum", null);
    }


    /** The table the column belongs to: the nearest above it. */
    public com.calnolio.common.dom.taxonomy.elements.TableElement getParentTable() {
        for (AbstractDOMNode node = getParent(); node != null; node = node.getParent()) {
            if (node instanceof com.calnolio.common.dom.taxonomy.elements.TableElement) {
                return (com.calnolio.common.dom.taxonomy.elements.TableElement) node;
            }
        }
        return null;
    }

    /** The nodes a computed column's value comes from; none where none are set. */
    public java.util.Iterator<AbstractDOMNode> getRelevantNodesForCalculation() {
        java.util.List<AbstractDOMNode> nodes = property("keyRelevantNodesForCalculation", java.util.List.of());
        return new java.util.ArrayList<>(nodes).iterator();
    }

    public com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum getPeriodType() {
        return property("keyPeriodType", com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum.DURATION_TYPE);
    }

    @Override
    public com.calnolio.common.dom.taxonomy.elements.EnumElement getSelectedEnum() {
        return getEnumeration();
    }

    /** The column's settings. */
    public ColumnContainer getColumnContainer() {
        return new ColumnContainer();
    }

    /** The column's configuration. */
    public class ColumnContainer {

        public void setSelectedEnum(com.calnolio.common.dom.base.DOMExecutionContext context, String key, com.calnolio.common.dom.taxonomy.elements.EnumElement enumElement) {
            getEditController().setValue(null, key, enumElement);
        }

        public void setDataType(com.calnolio.common.dom.base.DOMExecutionContext context, String key, com.calnolio.common.dom.taxonomy.elements.enums.DataType dataType) {
            getEditController().setValue(null, key, dataType);
        }
    }

    @Override
    public void fillHTTPOutputMap(java.util.Map<String, String> httpOutputMap) {
        putHttpOutput(httpOutputMap, "DataType", getDataType(), "AssetsLiabs", getDebitCredit(), "PeriodType", getPeriodType(), "List", getEnumeration(),
                "ColumnType", isCalculated() ? com.calnolio.common.dom.taxonomy.elements.enums.ColumnType.CALCULATED_COLUMN : com.calnolio.common.dom.taxonomy.elements.enums.ColumnType.INPUT_COLUMN);
    }
}
