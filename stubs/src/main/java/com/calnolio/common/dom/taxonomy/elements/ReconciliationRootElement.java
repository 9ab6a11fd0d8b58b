// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import java.util.Iterator;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.enums.ReconciliationType;

/** Holds the reconciliations of a taxonomy and names its partner dimension. */
public class ReconciliationRootElement extends AbstractDOMNode implements HttpOutputTaxonomyNode {

    public boolean isActive() {
        return property("keyActive", false);
    }

    public ReconciliationType getServiceRelationshipReconciliationType() {
        return property("keyReconciliationType", ReconciliationType.BOTH_RESOLVE);
    }

    public PartnerDimensionNode getPartnerDimension() {
        return property("keyPartnerDimension", null);
    }

    public Iterator<ReconciliationElement> getReconciliations() {
        return children(ReconciliationElement.class);
    }

    public Iterator<PairRelationshipReconciliationElement> getPairReconciliations() {
        return children(PairRelationshipReconciliationElement.class);
    }

    private <T> Iterator<T> children(Class<T> type) {
        return getChildren().stream().filter(type::isInstance).map(type::cast).iterator();
    }

    public void setIsActive(boolean active, com.calnolio.common.dom.base.DOMExecutionContext context) {
        getEditController().setValue(null, "keyActive", active);
    }
}
