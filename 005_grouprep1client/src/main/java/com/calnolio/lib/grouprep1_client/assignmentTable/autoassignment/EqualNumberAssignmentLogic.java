/*
 * Assigns targets by number prefix: the prefix parsed from each unassigned entry's source is
 * looked up in a prefix map read for the parent collection. Report units map prefixes to views and
 * taxonomy dimensions map them to UUIDs, so the map is typed with a wildcard. doAssignment
 * converts views to their object IDs before setting the target. Other dimension types throw
 * IllegalArgumentException.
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

import ln.base_data.locale.DisplayDataFormatContextManager;

public class EqualNumberAssignmentLogic implements AssignmentLogic {

    private final UIContext context;
    private final IdentifiableView parentCollection;

    public EqualNumberAssignmentLogic(UIContext context, IdentifiableView parentCollection) {
        this.context = context;
        this.parentCollection = parentCollection;
    }

    @Override
    public void doAssignment(DimensionContainer dimensionContainer) {
        Map<String, ?> identifierToTargetMap = getIdentifierToTargetMap(dimensionContainer);
        if (identifierToTargetMap != null) {
            Iterator<AssignmentEntry> assignmentEntryIt = dimensionContainer.getAllAssignmentEntriesWithoutTarget();
            while (assignmentEntryIt.hasNext()) {
                AssignmentEntry assignmentEntry = assignmentEntryIt.next();
                // Uses parseNumberPrefix, not the account number variant that
                // EqualAccountNumberAssignmentLogic uses for taxonomy fields.
                String key = InstanceDocumentEditorUtil.parseNumberPrefix(assignmentEntry.getSource());
                if (identifierToTargetMap.containsKey(key)) {
                    Object newTarget = identifierToTargetMap.get(key);
                    try {
                        // A view becomes its object ID, and any other value, such as a UUID from
                        // the taxonomy-dimension map, is set as it is. A null value stored under
                        // the key sets a null target.
                        if (newTarget instanceof IdentifiableView) {
                            newTarget = ((IdentifiableView) newTarget).getObjectID();
                        }
                    } catch (IllegalArgumentException i) {
                        throw unwrap(i);
                    }
                    assignmentEntry.setTarget(newTarget);
                }
            }
        }
    }

    @Override
    public Map<String, ?> getIdentifierToTargetMap(DimensionContainer dimensionContainer) {
        // An unknown type string throws from valueOf before the try.
        DimensionType dimensionType = DimensionType.valueOf(dimensionContainer.getDimensionType());
        try {
            if (dimensionType == DimensionType.REPORTUNIT) {
                return InstanceDocumentMapReader.reportUnitPrefixNumberViewMap(context, parentCollection);
            }
        } catch (IllegalArgumentException i) {
            throw unwrap(i);
        }
        try {
            if (dimensionType == DimensionType.TAXONOMY_DIMENSION) {
                // The dimension is named by the display string of the container name.
                String dimensionName = DisplayDataFormatContextManager.toDisplayString(dimensionContainer.getName());
                return InstanceDocumentMapReader.dimensionElementPrefixNumberUUIDMap(context, parentCollection, dimensionName);
            }
        } catch (IllegalArgumentException i) {
            throw unwrap(i);
        }
        // Reached for TAXONOMY_FIELD, TABLE and any other type not handled above.
        throw new IllegalArgumentException("Unsupported dimensionType: " + dimensionType);
    }

    /**
     * Returns its argument, so every catch block rethrows the original exception.
     */
    private static IllegalArgumentException unwrap(IllegalArgumentException e) {
        return e;
    }
}
