/*
 * Gathers everything needed to build a value manager for one instance document: value entries and
 * table rows keyed by field UUID, comments keyed by field key, currencies, the partner dimension
 * element, intercompany flags, write permission and a revision string. The constructor stores the
 * given maps and list as passed. It also derives two lookup maps from the comment map, once, so
 * later changes to that map do not reach the derived maps. Everything is read back through plain
 * getters.
 */
package com.calnolio.lib.grouprep1_shared.container;

import com.calnolio.common.dom.taxonomy.elements.table.TaxonomyTableValueRow;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentDataContainer;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentComment;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.other.UUID;

public class ValueManagerCreationContainer implements Serializable {
    private final Map<UUID, InstanceDocumentValueEntry> valueEntryMap;
    private final Map<UUID, List<TaxonomyTableValueRow>> tableValueEntryMap;
    private final Map<FieldKey, InstanceDocumentComment> commentMap;
    /**
     * Maps the concept element UUID of each comment's own key to that key's non-null comments; a
     * UUID whose keys carry only null comments maps to an empty map.
     */
    private final Map<UUID, Map<FieldKey, InstanceDocumentComment>> commentsFieldKeysByField;
    /**
     * Maps an origin concept element UUID to the referencing field keys that point at it, limited
     * to keys that have a non-null comment.
     */
    private final Map<UUID, Set<FieldKey>> fieldToReferenceKeyMap;
    private final Map<IdentifiableView, UUID> translationMap;
    private final List<InstanceDocumentCurrency> transactionCurrencies;
    private final InstanceDocumentCurrency selectedLocalCurrency;
    private final UUID partnerDimensionElementUUID;
    private final boolean icDataCollected;
    private boolean icDataAdjustmentCompleted;
    private final boolean hasWritePermissionForWorkspace;
    private final String revisionString;

    public ValueManagerCreationContainer(Map<UUID, InstanceDocumentValueEntry> valueEntryMap,
                                         Map<UUID, List<TaxonomyTableValueRow>> tableValueEntryMap,
                                         Map<FieldKey, InstanceDocumentComment> commentMap,
                                         Map<IdentifiableView, UUID> translationMap,
                                         List<InstanceDocumentCurrency> transactionCurrencies,
                                         InstanceDocumentCurrency selectedLocalCurrency,
                                         UUID partnerDimensionElementUUID,
                                         boolean icDataCollected,
                                         boolean icDataAdjustmentCompleted, boolean hasWritePermissionForWorkspace,
                                         String revisionString) {
        this.valueEntryMap = valueEntryMap;
        this.tableValueEntryMap = tableValueEntryMap;
        this.translationMap = translationMap;
        this.transactionCurrencies = transactionCurrencies;
        this.selectedLocalCurrency = selectedLocalCurrency;
        this.partnerDimensionElementUUID = partnerDimensionElementUUID;
        this.icDataCollected = icDataCollected;
        this.icDataAdjustmentCompleted = icDataAdjustmentCompleted;
        this.hasWritePermissionForWorkspace = hasWritePermissionForWorkspace;
        this.commentMap = commentMap;
        fieldToReferenceKeyMap = new HashMap<>();
        commentsFieldKeysByField = new HashMap<>();
        // Example: keys A (concept X, comment c1) and referencing key R (concept Y, origin concept
        // X, comment c2) give fieldToReferenceKeyMap {X: {R}} and commentsFieldKeysByField {X: {A:
        // c1}, Y: {R: c2}}. commentMap must not be null, since its key set is read here.
        for (FieldKey key : commentMap.keySet()) {
            if (key instanceof InstanceDocumentDataContainer.ReferencingFieldKey && commentMap.get(key) != null) {
                InstanceDocumentDataContainer.ReferencingFieldKey referenceKey = (InstanceDocumentDataContainer.ReferencingFieldKey) key;
                // A referencing key is filed under the concept of its origin, not under its own
                // concept, so the referenced field can look up the comments that point at it.
                fieldToReferenceKeyMap.computeIfAbsent(referenceKey.getOrigin().getConceptElementUUID(), (sourceUUID) -> new HashSet<>()).add(key);
            }

            // The inner map is created for every key before the null check, so every concept that
            // appears in commentMap gets an entry, even an empty one.
            Map<FieldKey, InstanceDocumentComment> comments = commentsFieldKeysByField.computeIfAbsent(key.getConceptElementUUID(), (sourceUUID) -> new HashMap<>());
            if (commentMap.get(key) != null) {
                comments.put(key, commentMap.get(key));
            }
        }

        this.revisionString = revisionString;
    }

    public Map<UUID, Set<FieldKey>> getFieldToReferenceKeyMap() {
        return fieldToReferenceKeyMap;
    }

    /**
     * Returns the map derived in the constructor from commentMap, which groups comments by the
     * concept element UUID of their own key.
     */
    public Map<UUID, Map<FieldKey, InstanceDocumentComment>> getCommentsFielKeysByField() {
        return commentsFieldKeysByField;
    }

    public Map<UUID, InstanceDocumentValueEntry> getValueEntryMap() {
        return valueEntryMap;
    }

    public Map<UUID, List<TaxonomyTableValueRow>> getTableValueEntryMap() {
        return tableValueEntryMap;
    }

    public Map<FieldKey, InstanceDocumentComment> getCommentMap() {
        return commentMap;
    }

    public Map<IdentifiableView, UUID> getTranslationMap() {
        return translationMap;
    }

    public List<InstanceDocumentCurrency> getTransactionCurrencies() {
        return transactionCurrencies;
    }

    public InstanceDocumentCurrency getSelectedLocalCurrency() {
        return selectedLocalCurrency;
    }

    public UUID getPartnerDimensionElementUUID() {
        return partnerDimensionElementUUID;
    }

    public boolean isICDataCollected() {
        return icDataCollected;
    }

    public boolean isICDataAdjustmentCompleted() {
        return icDataAdjustmentCompleted;
    }

    public boolean isHasWritePermissionForWorkspace() {
        return hasWritePermissionForWorkspace;
    }

    public String getRevisionString() {
        return revisionString;
    }
}
