/*
 * Assigns report-unit targets by name. A map from report-unit name to view is read for the parent
 * collection, and each entry without a target whose source equals a name gets that view's object
 * ID. Only REPORTUNIT is supported; other types throw IllegalArgumentException from
 * getIdentifierToTargetMap before any entry is changed.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable.autoassignment;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.container.assignmentTable.DimensionType;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;
import com.calnolio.summa.shared.container.assignmentTable.DimensionContainer;

import java.util.Iterator;
import java.util.Map;

public class EqualNameAssignmentLogic implements AssignmentLogic {

    private final UIContext context;
    private final IdentifiableView parentCollection;

    public EqualNameAssignmentLogic(UIContext context, IdentifiableView parentCollection) {
        this.context = context;
        this.parentCollection = parentCollection;
    }

    @Override
    public void doAssignment(DimensionContainer dimensionContainer) {
        Map<String, IdentifiableView> identifierToTargetMap = getIdentifierToTargetMap(dimensionContainer);
        if (identifierToTargetMap != null) {
            Iterator<AssignmentEntry> assignmentEntryIt = dimensionContainer.getAllAssignmentEntriesWithoutTarget();
            while (assignmentEntryIt.hasNext()) {
                AssignmentEntry assignmentEntry = assignmentEntryIt.next();
                try {
                    if (identifierToTargetMap.containsKey(assignmentEntry.getSource())) {
                        // The map holds views rather than IDs, so the ID is taken from the view
                        // when the target is set.
                        assignmentEntry.setTarget(identifierToTargetMap.get(assignmentEntry.getSource()).getObjectID());
                    }
                } catch (IllegalArgumentException i) {
                    throw unwrap(i);
                }
            }
        }
    }

    @Override
    public Map<String, IdentifiableView> getIdentifierToTargetMap(DimensionContainer dimensionContainer) {
        // An unknown type string throws from valueOf before the try.
        DimensionType dimensionType = DimensionType.valueOf(dimensionContainer.getDimensionType());
        try {
            if (dimensionType == DimensionType.REPORTUNIT) {
                return InstanceDocumentMapReader.reportUnitNameViewMap(context, parentCollection);
            }
        } catch (IllegalArgumentException i) {
            throw unwrap(i);
        }
        throw new IllegalArgumentException("Unsupported dimensionType: " + dimensionType);
    }

    /**
     * Returns its argument, so the catch blocks rethrow the original exception.
     */
    private static IllegalArgumentException unwrap(IllegalArgumentException e) {
        return e;
    }
}
