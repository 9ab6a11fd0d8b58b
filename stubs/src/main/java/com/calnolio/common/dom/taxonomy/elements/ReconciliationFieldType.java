// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

/** The side of a reconciliation: receiver, supplier, or the pair. */
public enum ReconciliationFieldType {
    RECEIVER, SUPPLIER, PAIR;

    /** The fields of the element on this side. */
    public java.util.List<ConceptElement> getFields(AbstractReconciliationElement element) {
        if (this == PAIR) {
            return element instanceof PairRelationshipReconciliationElement ? ((PairRelationshipReconciliationElement) element).getPairFields() : java.util.List.of();
        }
        if (!(element instanceof ReconciliationElement)) {
            return java.util.List.of();
        }
        return this == RECEIVER ? ((ReconciliationElement) element).getReceiverFields() : ((ReconciliationElement) element).getSupplierFields();
    }

    /** Offsets that keep the ids of tree nodes of the sides apart. */
    public int getIdVariationDataNode() {
        return ordinal() + 1;
    }

    public int getIdVariationNoDataNode() {
        return -(ordinal() + 10);
    }
}
