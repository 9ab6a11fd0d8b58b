// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import java.util.Collections;
import java.util.List;

/** A reconciliation between the receiver fields of one document and the supplier fields of its partner. */
public class ReconciliationElement extends AbstractReconciliationElement {

    public List<ConceptElement> getReceiverFields() {
        return property("receiverFields", Collections.emptyList());
    }

    public List<ConceptElement> getSupplierFields() {
        return property("suppliereFields", Collections.emptyList());
    }
}
