// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import java.util.Collections;
import java.util.List;

/** A reconciliation of the same fields in both documents of a pair. */
public class PairRelationshipReconciliationElement extends AbstractReconciliationElement {

    public List<ConceptElement> getPairFields() {
        return property("pairFields", Collections.emptyList());
    }
}
