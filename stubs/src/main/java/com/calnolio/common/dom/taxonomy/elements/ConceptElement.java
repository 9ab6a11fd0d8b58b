// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import java.util.Collections;
import java.util.List;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;

/** A concept (field) of a taxonomy; inside a cube it has the cube's dimensions. */
public class ConceptElement extends AbstractTaxonomyDashboardComponentElement implements DataTypeHolder, ValueEntryElement, FieldGroupHolder {

    public FieldType getFieldType() {
        return property("keyFieldType", FieldType.FIELD);
    }

    public PeriodTypeEnum getPeriodType() {
        return property("keyPeriodType", PeriodTypeEnum.DURATION_TYPE);
    }

    public DetailOutlineEnum getDetailOutline() {
        return property("keyDetailOutline", null);
    }

    public FieldGroupElement getFieldGroup() {
        return property("fieldGroupElement", null);
    }

    /** The nearest cube above the concept, null outside cubes. */
    public CubeElement getParentCube() {
        for (AbstractDOMNode node = getParent(); node != null; node = node.getParent()) {
            if (node instanceof CubeElement) {
                return (CubeElement) node;
            }
        }
        return null;
    }

    public List<DimensionElement> getDimensionList() {
        CubeElement cube = getParentCube();
        return cube == null ? Collections.emptyList() : cube.getDimensionList();
    }

    public com.calnolio.common.dom.taxonomy.elements.enums.DataType getDataType() {
        return property("keyDataType", com.calnolio.common.dom.taxonomy.elements.enums.DataType.DECIMAL_NUMBER);
    }

    public EnumElement getSelectedEnum() {
        return property("keySelectionFromEnum", null);
    }

    public com.calnolio.lisa.util.FormattedNumber getDecimalsAsFormattedNumber() {
        return property("keyDecimals", new com.calnolio.lisa.util.FormattedNumber(0, 0, false));
    }

    public boolean isDrilldownActivated() {
        return property("keyDrilldown", false);
    }

    public com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditEnum getDebitCredit() {
        return property("keyDebitCredit", com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditEnum.NONE);
    }

    /** The nearest container above the concept. */
    public TaxonomyContainerElement getContainer() {
        for (AbstractDOMNode node = getParent(); node != null; node = node.getParent()) {
            if (node instanceof TaxonomyContainerElement) {
                return (TaxonomyContainerElement) node;
            }
        }
        return null;
    }

    public NamespaceElement getNamespaceElement() {
        return NamespaceElement.of(this);
    }

    public Taxonomy.ConsiderFieldOnSend getConsiderFieldOnSend() {
        return property("keyConsiderFieldOnSend", Taxonomy.ConsiderFieldOnSend.SEND_IF_VALUE);
    }

    /** The nodes the concept's value is computed from: those set, else a sum's concepts below it. */
    @SuppressWarnings("unchecked")
    public java.util.Iterator<AbstractDOMNode> getRelevantNodesForCalculation() {
        List<AbstractDOMNode> nodes = property("keyRelevantNodesForCalculation", null);
        if (nodes == null) {
            nodes = new java.util.ArrayList<>();
            if (getFieldType() == FieldType.SUM) {
                for (AbstractDOMNode child : getChildren()) {
                    if (child instanceof ConceptElement) {
                        nodes.add(child);
                    }
                }
            }
        }
        return new java.util.ArrayList<>(nodes).iterator();
    }

    /** Whether the value is broken down by the dimensions of its cube. */
    public boolean hasMultiDimensionalDrillDown() {
        return !getDimensionList().isEmpty();
    }

    public com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditConf getDebitCreditConf() {
        return property("keyDebitCreditConf", com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditConf.NONE);
    }

    /** The concept a reference concept takes its value from. */
    public ConceptElement getReference() {
        return property("keyReference", null);
    }

    public boolean isReferenceValueNegated() {
        return property("keyReferenceValueNegated", false);
    }

    public com.calnolio.common.dom.taxonomy.elements.enums.DrillDownEnum getDrillDown() {
        return isDrilldownActivated() ? com.calnolio.common.dom.taxonomy.elements.enums.DrillDownEnum.ACTIVATED
                : com.calnolio.common.dom.taxonomy.elements.enums.DrillDownEnum.DEACTIVATED;
    }

    public com.calnolio.common.dom.taxonomy.elements.enums.AggregationType getAggregationType() {
        return property("keyAggregationType", com.calnolio.common.dom.taxonomy.elements.enums.AggregationType.SUM);
    }

    @Override
    public void fillHTTPOutputMap(java.util.Map<String, String> httpOutputMap) {
        putHttpOutput(httpOutputMap, "DataType", getDataType(), "FieldGroup", getFieldGroup(), "FieldType", getFieldType(), "PeriodType", getPeriodType(),
                "AggregationType", getAggregationType(), "AssetsLiabs", getDebitCredit(), "DrillDown", getDrillDown(), "DetailOutline", getDetailOutline(),
                "List", getSelectedEnum(), "FieldNamespace", getNamespaceElement());
    }
}
