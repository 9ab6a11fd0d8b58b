/*
 * Assigns taxonomy-field targets by account number prefix. The source of each entry without a
 * target is reduced to its account number prefix, which is looked up in a prefix-to-UUID map read
 * for the parent collection. Only TAXONOMY_FIELD is supported; any other type makes the map
 * lookup, and so doAssignment, throw IllegalArgumentException.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable.autoassignment;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.container.assignmentTable.DimensionType;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;
import com.calnolio.summa.shared.container.assignmentTable.DimensionContainer;

import java.util.Iterator;
import java.util.Map;

import ln.base_data.other.UUID;

public class EqualAccountNumberAssignmentLogic implements AssignmentLogic {

    private final UIContext context;
    private final IdentifiableView parentCollection;

    public EqualAccountNumberAssignmentLogic(UIContext context, IdentifiableView parentCollection) {
        this.context = context;
        this.parentCollection = parentCollection;
    }

    /**
     * Parses the account number prefix of each source and assigns the target mapped to that prefix.
     */
    @Override
    public void doAssignment(DimensionContainer dimensionContainer) {
        Map<String, UUID> identifierToTargetMap = getIdentifierToTargetMap(dimensionContainer);
        // The map is requested before any entry is touched, so an unsupported type fails without
        // changing the container. A null map leaves every entry as it was.
        if (identifierToTargetMap != null) {
            Iterator<AssignmentEntry> assignmentEntryIt = dimensionContainer.getAllAssignmentEntriesWithoutTarget();
            while (assignmentEntryIt.hasNext()) {
                AssignmentEntry assignmentEntry = assignmentEntryIt.next();
                String key = InstanceDocumentEditorUtil.parseAccountNumberPrefix(assignmentEntry.getSource());
                try {
                    // An entry whose prefix is not a key keeps a null target and is later dropped
                    // by the wizard.
                    if (identifierToTargetMap.containsKey(key)) {
                        assignmentEntry.setTarget(identifierToTargetMap.get(key));
                    }
                } catch (IllegalArgumentException i) {
                    throw unwrap(i);
                }
            }
        }
    }

    /**
     * Maps the number prefixes of the taxonomy fields to their IDs (as UUIDs).
     */
    @Override
    public Map<String, UUID> getIdentifierToTargetMap(DimensionContainer dimensionContainer) {
        // DimensionType.valueOf throws IllegalArgumentException before the try if the container's
        // type string is not a constant name.
        DimensionType dimensionType = DimensionType.valueOf(dimensionContainer.getDimensionType());
        try {
            if (dimensionType == DimensionType.TAXONOMY_FIELD) {
                return InstanceDocumentMapReader.fieldPrefixNumberUUIDMap(context, parentCollection);
            }
        } catch (IllegalArgumentException i) {
            throw unwrap(i);
        }
        throw new IllegalArgumentException("Unsupported dimensionType: " + dimensionType);
    }

    /**
     * Returns its argument, so every catch block rethrows the same exception unchanged.
     */
    private static IllegalArgumentException unwrap(IllegalArgumentException e) {
        return e;
    }
}
