// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.container;

import java.io.Serializable;

/** Conflicting changes of an instance document. */
public class ConflictContainer implements Serializable {

    private final java.util.Map<ln.base_data.other.UUID, java.util.List<ln.base_data.other.UUID>> cubesWithConflictingDataType;
    private final java.util.Map<ln.base_data.other.UUID, java.util.List<ln.base_data.other.UUID>> cubesWithConflictingDataTypeAndDimensions;
    private final boolean someInstanceDocumentHasValues;
    private final java.util.Set<ln.base_data.other.UUID> elementsWithValues;
    private final boolean containsAnyReconciliationChats;

    /** The cubes (by id, with their dimensions' ids) whose values conflict with a new taxonomy, and what holds values. */
    public ConflictContainer(java.util.Map<ln.base_data.other.UUID, java.util.List<ln.base_data.other.UUID>> cubesWithConflictingDataType,
                             java.util.Map<ln.base_data.other.UUID, java.util.List<ln.base_data.other.UUID>> cubesWithConflictingDataTypeAndDimensions,
                             boolean someInstanceDocumentHasValues, java.util.Set<ln.base_data.other.UUID> elementsWithValues, boolean containsAnyReconciliationChats) {
        this.cubesWithConflictingDataType = cubesWithConflictingDataType;
        this.cubesWithConflictingDataTypeAndDimensions = cubesWithConflictingDataTypeAndDimensions;
        this.someInstanceDocumentHasValues = someInstanceDocumentHasValues;
        this.elementsWithValues = elementsWithValues;
        this.containsAnyReconciliationChats = containsAnyReconciliationChats;
    }
}
