/*
 * Gives each entry without a target the UUID of the target whose identifier equals the entry's
 * source. getIdentifierToTargetMap picks one reader by dimension type: taxonomy dimensions (named
 * by the display string of the container name), taxonomy fields, and tables (named by the encoded
 * container name). Every other type throws IllegalArgumentException. doAssignment reads that map
 * once and then walks only the entries that still lack a target.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable.autoassignment;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.container.assignmentTable.DimensionType;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;
import com.calnolio.summa.shared.container.assignmentTable.DimensionContainer;

import java.util.Iterator;
import java.util.Map;

import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UUID;

/**
 * This Class implements AssignmentLogic. The method getIdentifierToTargetMap maps the identifiers of the targets
 * to their UUIDs, so entries are assigned to the target with the same identifier.
 */
public class EqualIDAssignmentLogic implements AssignmentLogic {

    private final UIContext context;
    private final IdentifiableView parentCollection;

    public EqualIDAssignmentLogic(UIContext context, IdentifiableView parentCollection) {
        this.context = context;
        this.parentCollection = parentCollection;
    }

    @Override
    public void doAssignment(DimensionContainer dimensionContainer) {
        Map<String, UUID> identifierToTargetMap = getIdentifierToTargetMap(dimensionContainer);
        // A null map assigns nothing, and entries whose source is not a key keep no target.
        if (identifierToTargetMap != null) {
            Iterator<AssignmentEntry> entryIt = dimensionContainer.getAllAssignmentEntriesWithoutTarget();
            while (entryIt.hasNext()) {
                AssignmentEntry assignmentEntry = entryIt.next();
                try {
                    // The source string itself is the key, with no prefix parsing.
                    if (identifierToTargetMap.containsKey(assignmentEntry.getSource())) {
                        assignmentEntry.setTarget(identifierToTargetMap.get(assignmentEntry.getSource()));
                    }
                } catch (IllegalArgumentException i) {
                    throw unwrap(i);
                }
            }
        }
    }

    @Override
    public Map<String, UUID> getIdentifierToTargetMap(DimensionContainer dimensionContainer) {
        DimensionType dimensionType = DimensionType.valueOf(dimensionContainer.getDimensionType());
        try {
            // Taxonomy dimensions are looked up by the display form of the container name, whereas
            // the TABLE branch passes name.encode().
            if (dimensionType == DimensionType.TAXONOMY_DIMENSION) {
                return InstanceDocumentMapReader.dimensionIdentifierUUIDMap(context, parentCollection,
                    DisplayDataFormatContextManager.toDisplayString(dimensionContainer.getName()));
            }
        } catch (IllegalArgumentException i) {
            // unwrap returns its argument, so each catch rethrows the reader's exception
            // unchanged. The type checks are separate, and at most one branch can return.
            throw unwrap(i);
        }
        try {
            if (dimensionType == DimensionType.TAXONOMY_FIELD) {
                return InstanceDocumentMapReader.fieldIdentifierUUIDMap(context, parentCollection);
            }
        } catch (IllegalArgumentException i) {
            throw unwrap(i);
        }
        try {
            if (dimensionType == DimensionType.TABLE) {
                return InstanceDocumentMapReader.tableColumnIdentifierUUIDMap(context, parentCollection, dimensionContainer.getName().encode());
            }
        } catch (IllegalArgumentException i) {
            throw unwrap(i);
        }
        // Reached for REPORTUNIT and any other type without a reader here.
        throw new IllegalArgumentException("Unsupported dimensionType: " + dimensionType);
    }

    private static IllegalArgumentException unwrap(IllegalArgumentException e) {
        return e;
    }
}
