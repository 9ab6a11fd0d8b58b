/*
 * All comparison happens in the constructor. The changed concept IDs are resolved through the
 * editor's taxonomy cache and sorted into tree order. Each changed field key is then read from a
 * value manager built once over the imported values and from the editor's own manager. Keys the
 * editor also changed become numbered ConceptMergeRow entries keyed by field key; other differing
 * keys are written into the editor's manager by takeOver, and the editor is notified once per
 * concept. Afterwards the dialog reads the rows, may fold in a later handler with mergeWith, and
 * finally calls applyDecisions, which writes through the same value manager.
 */
package com.calnolio.lib.grouprep1_client.editdialog.merge;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.lib.grouprep1_shared.container.SummaInstanceDocumentValueManager;
import com.calnolio.lib.grouprep1_shared.container.ValueManagerCreationContainer;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentChangesContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import ln.base_data.other.UUID;

/**
 * Compares the values another user or an import saved (the changes and the values read anew) with
 * the values edited here. A value changed on both sides to different values is a conflict: it
 * becomes a row of the merge dialog, whose decision applyDecisions carries out (ACCEPT takes the
 * new value, DECLINE keeps the own one). Values changed only by the other side are taken over at
 * once, so the editor shows them.
 */
public class InstanceDocumentMergeDataHandler {

    /**
     * The editor's manager: its read side gives the own values and the locally changed keys, and
     * its write side receives the taken-over and accepted values.
     */
    private final SummaInstanceDocumentValueManager valueManager;
    /**
     * One row per field key. The insertion order is the row order, and mergeWith replaces a key's
     * row in place, so the row keeps its position.
     */
    private final Map<FieldKey, ConceptMergeRow> conceptRows = new LinkedHashMap<>();
    /**
     * Filled only by mergeWith, which appends the other handler's table rows.
     */
    private final List<TableMergeRow> tableRows = new ArrayList<>();

    public InstanceDocumentMergeDataHandler(InstanceDocumentChangesContainer changes, ValueManagerCreationContainer importedValues,
                                            SummaInstanceDocumentValueManager valueManager) {
        this.valueManager = valueManager;
        TaxonomyDependencyCache cache = valueManager.getTaxonomyCache();
        // Every row of this handler gets the same source, chosen by whether the changes came from
        // an import.
        MergeRow.ValueSource source = changes.isImport() ? MergeRow.ValueSource.IMPORT : MergeRow.ValueSource.MANUAL;
        SummaInstanceDocumentValueManager imported = null;
        // A linked set, so each concept is notified once however many of its keys were taken over.
        Set<UUID> takenOver = new LinkedHashSet<>();
        // The rows follow the taxonomy's order: the changed fields come as a hash map, whose order is no order.
        List<ConceptElement> changedConcepts = new ArrayList<>();
        for (UUID conceptID : changes.getChangedFields().keySet()) {
            AbstractDOMNode node = cache.getElement(conceptID);
            // IDs the cache does not resolve to a ConceptElement are dropped; they get neither a
            // row nor a take-over.
            if (node instanceof ConceptElement) {
                changedConcepts.add((ConceptElement) node);
            }
        }
        if (!changedConcepts.isEmpty()) {
            List<AbstractDOMNode> taxonomyOrder = new ArrayList<>();
            // The whole tree of the first concept's root is listed in iteration order. Every
            // changed concept is expected to lie in that same tree, because its position there is
            // its sort key.
            changedConcepts.get(0).getDOMRootNode().getTreeIterator().forEachRemaining(taxonomyOrder::add);
            // For example, a concept at tree position 40 sorts before one at position 120,
            // whatever their order in the map.
            changedConcepts.sort(java.util.Comparator.comparingInt(taxonomyOrder::indexOf));
        }
        for (ConceptElement concept : changedConcepts) {
            // The imported values' manager is built once, on the first changed concept, with that
            // concept's root cast to Taxonomy. With no changed concept it is never built and
            // nothing is compared.
            if (imported == null) {
                imported = new SummaInstanceDocumentValueManager(importedValues, true, 0L, 0L, true, (Taxonomy) concept.getDOMRootNode());
            }
            for (FieldKey key : changes.getChangedFields().get(concept.getElementID())) {
                Object newValue = imported.read().getCalculationValue(key);
                Object ownValue = valueManager.read().getCalculationValue(key);
                // Objects.equals treats two nulls as equal, so a key that is empty on both sides
                // gives no row and no write.
                if (Objects.equals(newValue, ownValue)) {
                    continue;
                }
                // A key the editor changed itself is a conflict. Its row number is the count so
                // far plus one, so rows are numbered from 1 in taxonomy order, and the two text
                // arguments are passed as null.
                if (valueManager.getChangedKeys().contains(key)) {
                    conceptRows.put(key, new ConceptMergeRow(conceptRows.size() + 1, concept, source, changes.getChangingUser(), key.getDimensionKey(),
                            newValue, null, ownValue, null, cache));
                } else {
                    // A key that only the other side changed is written into the editor's manager
                    // at once, and its concept is noted for the notification below.
                    takeOver(imported, key, newValue);
                    takenOver.add(concept.getElementID());
                }
            }
        }
        // the editor shows the values taken over at once
        takenOver.forEach(concept -> valueManager.fireValueEntryChanged(concept, null, AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED));
    }

    /**
     * Writes the new value of the key; a field with a detail outline gets the new detail rows, whose sum its value is.
     */
    private void takeOver(SummaInstanceDocumentValueManager imported, FieldKey key, Object newValue) {
        InstanceDocumentValueManager.ValueReader from = imported.read();
        InstanceDocumentValueManager.ValueWriter to = valueManager.write();
        // The imported detail row count decides the path. With no rows only the key's value is
        // written; otherwise each row from index 0 up to rows minus 1 is written under its own
        // key, so 3 detail rows give row indexes 0, 1 and 2.
        int rows = from.getDetailOutlineRowCount(key);
        if (rows == 0) {
            to.setCalculationValue(key, newValue);
        }
        for (int i = 0; i < rows; i++) {
            FieldKey row = InstanceDocumentValueManager.createFieldKey(key.getConceptElementUUID(), key.getDimensionKey(), i);
            // Every attribute of a detail row is read from the imported manager and written as it
            // is, null values included.
            to.setCalculationValue(row, from.getCalculationValue(row));
            to.setDetailTransactionCurrency(row, from.getDetailTransactionCurrency(row));
            to.setDetailTransactionCurrencyCalculationValue(row, from.getDetailTransactionCurrencyCalculationValue(row));
            to.setDetailReconciliationID(row, from.getDetailReconciliationID(row));
            to.setDetailDate(row, from.getDetailDate(row));
            to.setDetailText(row, from.getDetailText(row));
            to.setDetailAccountCode(row, from.getDetailAccountCode(row));
            to.setDetailAccountName(row, from.getDetailAccountName(row));
        }
    }

    public boolean containsConflictEntries() {
        // True when either list holds a row, table rows added by mergeWith included.
        return !conceptRows.isEmpty() || !tableRows.isEmpty();
    }

    public List<ConceptMergeRow> getConceptMergeRows() {
        // A new list on each call: changing it does not change the handler, but the rows in it are
        // the handler's own objects.
        return new ArrayList<>(conceptRows.values());
    }

    public List<TableMergeRow> getTableMergeRows() {
        // A read-only view of the live list, so it also shows table rows that mergeWith adds
        // later.
        return Collections.unmodifiableList(tableRows);
    }

    /**
     * The dimensions of the conflicting values' concepts, in the order of the rows.
     */
    public Set<DimensionElement> getConceptDimensions() {
        // A linked set keeps the order in which dimensions are first seen and lists a dimension
        // shared by several concepts only once.
        Set<DimensionElement> dimensions = new LinkedHashSet<>();
        for (ConceptMergeRow row : conceptRows.values()) {
            if (row.getConcept() != null) {
                dimensions.addAll(row.getConcept().getDimensionList());
            }
        }
        return dimensions;
    }

    /**
     * Takes the conflicts of a later import in: a value in conflict again shows the newer value.
     */
    public void mergeWith(InstanceDocumentMergeDataHandler other) {
        for (Map.Entry<FieldKey, ConceptMergeRow> entry : other.conceptRows.entrySet()) {
            ConceptMergeRow row = entry.getValue();
            ConceptMergeRow previous = conceptRows.get(entry.getKey());
            // A key already present keeps its row number, and a new key gets the next one. For
            // example, with rows 1 and 2 here, the other handler's row for the key of row 2 plus
            // one new key give a replaced row 2 and a new row 3.
            int index = previous != null ? previous.getIndex() : conceptRows.size() + 1;
            // The row is rebuilt from the other row's values with this handler's taxonomy cache;
            // no decision of the earlier row is passed to the new one.
            conceptRows.put(entry.getKey(), new ConceptMergeRow(index, row.getConcept(), row.getSource(), row.getName(), row.getUuids(),
                    row.getNewValue(), row.getNewText(), row.getOwnValue(), row.getOwnText(), valueManager.getTaxonomyCache()));
        }
        tableRows.addAll(other.tableRows);
    }

    /**
     * Accepted values replace the own ones; declined and undecided rows keep the own value.
     */
    public void applyDecisions() {
        Set<UUID> changedConcepts = new LinkedHashSet<>();
        for (Map.Entry<FieldKey, ConceptMergeRow> entry : conceptRows.entrySet()) {
            // Only ACCEPT writes; DECLINE and rows without a decision leave the editor's value as
            // it stands.
            if (entry.getValue().getDecision() == MergeRow.MergeDecision.ACCEPT) {
                valueManager.write().setCalculationValue(entry.getKey(), entry.getValue().getNewValue());
                changedConcepts.add(entry.getKey().getConceptElementUUID());
            }
        }
        // Notifications run after all writes, once per concept, in the order the concepts were
        // first accepted.
        changedConcepts.forEach(concept -> valueManager.fireValueEntryChanged(concept, null, AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED));
    }
}
