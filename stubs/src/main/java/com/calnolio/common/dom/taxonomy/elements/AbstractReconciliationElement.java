// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lisa.util.FormattedNumber;

import ln.base_data.other.UUID;

/** A reconciliation between instance documents; differences up to an amount and a percentage per currency may be allowed. */
public abstract class AbstractReconciliationElement extends AbstractDOMNode implements HttpOutputTaxonomyNode {

    private static final FormattedNumber ZERO = new FormattedNumber(0, 0, false);

    public DetailType getDetailType() {
        return property("keyDetailType", DetailType.VALUE_PER_TRANSACTION);
    }

    public boolean areDifferencesAllowed() {
        return property("keyDifferencesAllowed", false);
    }

    /** The allowed absolute difference in the currency, as a mantissa in its digits. */
    public FormattedNumber getDifferenceValue(UUID currencyID) {
        return this.<Map<UUID, FormattedNumber>>property("keyDifferenceValues", Collections.emptyMap()).getOrDefault(currencyID, ZERO);
    }

    /** The allowed relative difference; one percent is 100. */
    public FormattedNumber getPercentageDifferenceValue(UUID currencyID) {
        return this.<Map<UUID, FormattedNumber>>property("keyPercentageDifferenceValues", Collections.emptyMap()).getOrDefault(currencyID, ZERO);
    }

    public List<DimensionReconciliationRestrictionContainer> getDrilldownDimensionRestrictionContainers() {
        return property("keyDrilldownRestrictions", Collections.emptyList());
    }

    /** How the values of a reconciliation are listed. */
    public enum DetailType {
        SINGLE_DOCUMENT, VALUE_PER_TRANSACTION, VALUE_PER_GROUP_CURRENCY
    }

    /** Whether a field of the element (receiver, supplier or pair) fulfils the predicate. */
    public boolean isAnyFieldFulfillingTheGivenPredicate(java.util.function.Predicate<ConceptElement> predicate) {
        for (ReconciliationFieldType side : ReconciliationFieldType.values()) {
            if (side.getFields(this).stream().anyMatch(predicate)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void fillHTTPOutputMap(Map<String, String> httpOutputMap) {
        putHttpOutput(httpOutputMap, "ReconciliationLevel", getDetailType());
    }

    /** The fields of each side, the side as the field's type. */
    @Override
    public java.util.Iterator<Map<String, String>> getHttpIcCombinationIterator() {
        return java.util.Arrays.stream(ReconciliationFieldType.values())
                .flatMap(side -> side.getFields(this).stream().map(field -> Map.of("ICFields", field.getIdentifier(), "ICFieldType", side.name()))).iterator();
    }

    @Override
    public java.util.Iterator<Map<String, String>> getHttpDrillDownDimensionRestrictionIterator() {
        return getDrilldownDimensionRestrictionContainers().stream().flatMap(restriction -> restriction.getRelevantDimensionElementElements().stream()
                .map(element -> Map.of("ICDimRestrictDimension", restriction.getDimension().getIdentifier(), "ICDimRestrictDimensionElement", element.getIdentifier(),
                        "ICDimRestrictDimensionRelevantElement", "true"))).iterator();
    }
}
