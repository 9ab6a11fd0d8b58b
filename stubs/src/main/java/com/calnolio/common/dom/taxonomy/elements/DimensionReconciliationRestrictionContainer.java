// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import java.io.Serializable;
import java.util.List;

/** Restricts a dimension of a reconciliation to some of its elements. */
public class DimensionReconciliationRestrictionContainer implements Serializable {

    private final DimensionElement dimension;
    private final List<DimensionElementElement> relevantElements;

    public DimensionReconciliationRestrictionContainer(DimensionElement dimension, List<DimensionElementElement> relevantElements) {
        this.dimension = dimension;
        this.relevantElements = relevantElements;
    }

    public DimensionElement getDimension() {
        return dimension;
    }

    public List<DimensionElementElement> getRelevantDimensionElementElements() {
        return relevantElements;
    }
}
