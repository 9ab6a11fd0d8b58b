/*
 * Assigns targets by translated label in two lookups. A translation map, chosen by dimension type
 * and the language key given at construction, turns an entry's source into a target identifier. An
 * identifier-to-UUID map then turns that identifier into the target. Taxonomy dimensions, taxonomy
 * fields and tables each have a matching pair of readers, and any other type throws
 * IllegalArgumentException from both map methods. Only entries still without a target are touched.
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

public class EqualNameI18NAssignmentLogic implements AssignmentLogic {

    private final UIContext context;
    private final IdentifiableView parentCollection;
    /**
     * Passed unchanged to every translation reader in getTranslationMap.
     */
    private final String i18nKey;

    public EqualNameI18NAssignmentLogic(UIContext context, IdentifiableView parentCollection, String i18nKey) {
        this.context = context;
        this.parentCollection = parentCollection;
        this.i18nKey = i18nKey;
    }

    @Override
    public void doAssignment(DimensionContainer dimensionContainer) {
        Map<String, String> translationMap = getTranslationMap(dimensionContainer);
        // Both maps are read before the loop, so an unsupported type throws before any entry
        // changes. Only the translation map is checked for null; the identifier map is used as
        // returned.
        Map<String, UUID> identifierToTargetMap = getIdentifierToTargetMap(dimensionContainer);
        if (translationMap != null) {
            Iterator<AssignmentEntry> assignmentEntryIt = dimensionContainer.getAllAssignmentEntriesWithoutTarget();
            while (assignmentEntryIt.hasNext()) {
                AssignmentEntry assignmentEntry = assignmentEntryIt.next();
                String source = assignmentEntry.getSource();
                if (translationMap.containsKey(source)) {
                    assignmentEntry.setTarget(
                        identifierToTargetMap.get(translationMap.get(source))
                    );
                }
            }
        }
    }

    @Override
    public Map<String, UUID> getIdentifierToTargetMap(DimensionContainer dimensionContainer) {
        DimensionType dimensionType = DimensionType.valueOf(dimensionContainer.getDimensionType());
        // This branch has no try block, but since unwrap returns its argument, an exception here
        // propagates just as it does from the guarded branches.
        if (dimensionType == DimensionType.TAXONOMY_DIMENSION) {
            String dimensionName = DisplayDataFormatContextManager.toDisplayString(dimensionContainer.getName());
            return InstanceDocumentMapReader.dimensionIdentifierUUIDMap(context, parentCollection, dimensionName);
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
        throw new IllegalArgumentException("Unsupported dimensionType: " + dimensionType);
    }

    /**
     * Passes the dimension name as a display string for taxonomy dimensions and as the encoded
     * name for tables, the same forms getIdentifierToTargetMap uses, so both maps describe the
     * same dimension.
     */
    Map<String, String> getTranslationMap(DimensionContainer dimensionContainer) {
        DimensionType dimensionType = DimensionType.valueOf(dimensionContainer.getDimensionType());
        try {
            if (dimensionType == DimensionType.TAXONOMY_DIMENSION) {
                return InstanceDocumentMapReader.languageStringToDimensionIdentifierMap(
                    context, parentCollection, DisplayDataFormatContextManager.toDisplayString(dimensionContainer.getName()), i18nKey);
            }
        } catch (IllegalArgumentException i) {
            throw unwrap(i);
        }
        try {
            if (dimensionType == DimensionType.TAXONOMY_FIELD) {
                return InstanceDocumentMapReader.languageStringToFieldIdentifierMap(context, parentCollection, i18nKey);
            }
        } catch (IllegalArgumentException i) {
            throw unwrap(i);
        }
        try {
            if (dimensionType == DimensionType.TABLE) {
                return InstanceDocumentMapReader.languageStringToTableColumnIdentifierMap(
                    context, parentCollection, dimensionContainer.getName().encode(), i18nKey);
            }
        } catch (IllegalArgumentException i) {
            throw unwrap(i);
        }
        // Reached for every type without a translation reader, such as REPORTUNIT.
        throw new IllegalArgumentException("Unsupported dimensionType: " + dimensionType);
    }

    private static IllegalArgumentException unwrap(IllegalArgumentException e) {
        return e;
    }
}
