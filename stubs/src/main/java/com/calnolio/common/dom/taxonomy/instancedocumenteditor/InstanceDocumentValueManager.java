// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionReconciliationRestrictionContainer;
import com.calnolio.common.dom.taxonomy.elements.PairRelationshipReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.table.TaxonomyTableValueRow;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentComment;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiDimensionalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorMultiDimEntry;
import com.calnolio.lisa.util.FormattedNumber;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.time.point.Date;

/** The values of an instance document: value entries per concept, and per field key the cells that read() returns. */
public abstract class InstanceDocumentValueManager {

    private final boolean readOnly;
    private final TaxonomyDependencyCache taxonomyCache;
    private final Map<UUID, InstanceDocumentValueEntry> valueEntryMap;
    private final Map<FieldKey, InstanceDocumentComment> commentMap;
    private final Map<UUID, List<TaxonomyTableValueRow>> tableValueEntryMap;
    private final Map<FieldKey, Map<String, Object>> cells = new HashMap<>();
    private final Set<ConceptElement> icRelevantConcepts = new HashSet<>();

    protected InstanceDocumentValueManager(boolean readOnly, TaxonomyDependencyCache taxonomyCache, Map<UUID, InstanceDocumentValueEntry> valueEntryMap,
                                           Map<FieldKey, InstanceDocumentComment> commentMap, UUID selectedPartnerDimensionElement,
                                           Map<UUID, List<TaxonomyTableValueRow>> tableValueEntryMap, boolean icDataCollected, boolean icDataAdjustmentCompleted,
                                           long version, long editTimestamp, boolean hasWritePermission, boolean showUndeletedElements) {
        this.readOnly = readOnly;
        this.taxonomyCache = taxonomyCache;
        this.valueEntryMap = new HashMap<>(valueEntryMap);
        this.commentMap = new HashMap<>(commentMap);
        this.tableValueEntryMap = new HashMap<>(tableValueEntryMap);
    }

    public abstract InstanceDocumentCurrency getLocalCurrency();

    public TaxonomyDependencyCache getTaxonomyCache() {
        return taxonomyCache;
    }

    public FieldKey createFieldKey(ConceptElement concept) {
        return new FieldKey(concept.getElementID(), Collections.emptyList(), -1);
    }

    public static FieldKey createFieldKey(ConceptElement concept, List<UUID> dimensionKey) {
        return new FieldKey(concept.getElementID(), dimensionKey, -1);
    }

    public static FieldKey createFieldKey(UUID conceptUUID, List<UUID> dimensionKey, int rowIndex) {
        return new FieldKey(conceptUUID, dimensionKey, rowIndex);
    }

    /** The elements of the dimension that this document hides; this stand-in hides none. */
    public Set<UUID> getHiddenUUIDs(DimensionElement dimension) {
        return Collections.emptySet();
    }

    /** The choices of the list that this document hides; this stand-in hides none. */
    public Set<UUID> getHiddenUUIDs(com.calnolio.common.dom.taxonomy.elements.EnumElement enumeration) {
        return Collections.emptySet();
    }

    protected Map<UUID, InstanceDocumentValueEntry> getMutableValueEntryMap() {
        return valueEntryMap;
    }

    /** Remembers the concepts that reconciliations of the taxonomy compare. */
    protected void cacheTaxonomyICRelevantConceptElements(Taxonomy taxonomy) {
        icRelevantConcepts.clear();
        taxonomy.getTreeIterator().forEachRemaining(node -> {
            if (node instanceof ReconciliationElement) {
                icRelevantConcepts.addAll(((ReconciliationElement) node).getReceiverFields());
                icRelevantConcepts.addAll(((ReconciliationElement) node).getSupplierFields());
            } else if (node instanceof PairRelationshipReconciliationElement) {
                icRelevantConcepts.addAll(((PairRelationshipReconciliationElement) node).getPairFields());
            }
        });
    }

    /** The dimension keys of the concept with values, grouped by their element at the index, within the restrictions. */
    protected Map<UUID, List<List<UUID>>> getPartnerDimensionToValueEntryMap(FieldKey key, int dimensionIndex,
                                                                            List<DimensionReconciliationRestrictionContainer> restrictions) {
        Map<UUID, List<List<UUID>>> result = new LinkedHashMap<>();
        InstanceDocumentValueEntry entry = valueEntryMap.get(key.getConceptElementUUID());
        if (!(entry instanceof MultiDimensionalValueEntry) || dimensionIndex < 0) {
            return result;
        }
        List<DimensionElement> dimensions = key.getConceptElement(taxonomyCache).getDimensionList();
        for (InstanceDocumentEditorMultiDimEntry multiDimEntry : ((MultiDimensionalValueEntry) entry).getValueEntryList()) {
            List<UUID> dimensionKey = multiDimEntry.getDimensionKey();
            if (multiDimEntry.getValueEntry() != null && isRelevant(dimensions, dimensionKey, restrictions)) {
                result.computeIfAbsent(dimensionKey.get(dimensionIndex), uuid -> new ArrayList<>()).add(dimensionKey);
            }
        }
        return result;
    }

    private static boolean isRelevant(List<DimensionElement> dimensions, List<UUID> dimensionKey, List<DimensionReconciliationRestrictionContainer> restrictions) {
        for (DimensionReconciliationRestrictionContainer restriction : restrictions) {
            int index = dimensions.indexOf(restriction.getDimension());
            if (index >= 0 && restriction.getRelevantDimensionElementElements().stream().map(DimensionElementElement::getUUID)
                    .noneMatch(dimensionKey.get(index)::equals)) {
                return false;
            }
        }
        return true;
    }

    public ValueReader read() {
        return new ValueReader();
    }

    /** Reads the values of the document. */
    public class ValueReader {

        private Object cell(FieldKey key, String name) {
            Map<String, Object> values = cells.get(key);
            return values == null ? entryCell(key, name) : values.get(name);
        }

        /** No value is stored for the key's concept. */
        public boolean isEmpty(FieldKey key) {
            InstanceDocumentValueEntry entry = valueEntryMap.get(key.getConceptElementUUID());
            boolean noEntry = entry == null || entry instanceof MultiDimensionalValueEntry && ((MultiDimensionalValueEntry) entry).isEmpty();
            return noEntry && cells.keySet().stream().noneMatch(k -> k.getConceptElementUUID().equals(key.getConceptElementUUID()));
        }

        /** The number of detail rows of the value: one more than the highest row index stored. */
        public int getDetailOutlineRowCount(FieldKey key) {
            int count = entryRows(key).size();
            for (FieldKey rowKey : cells.keySet()) {
                if (rowKey.getConceptElementUUID().equals(key.getConceptElementUUID()) && rowKey.getDimensionKey().equals(key.getDimensionKey())) {
                    count = Math.max(count, rowKey.getRowIndex() + 1);
                }
            }
            return count;
        }

        public Object getCalculationValue(FieldKey key) {
            return cell(key, "value");
        }

        public Long getLongValue(FieldKey key) {
            Object value = cell(key, "value");
            return value == null ? null : ((FormattedNumber) value).longValue();
        }

        public InstanceDocumentCurrency getDetailTransactionCurrency(FieldKey key) {
            return (InstanceDocumentCurrency) cell(key, "transactionCurrency");
        }

        public FormattedNumber getDetailTransactionCurrencyCalculationValue(FieldKey key) {
            return (FormattedNumber) cell(key, "transactionValue");
        }

        public Date getDetailDate(FieldKey key) {
            Object date = cell(key, "date");
            return date == null ? Date.NIL : (Date) date;
        }

        public Name getDetailReconciliationID(FieldKey key) {
            Object id = cell(key, "reconciliationID");
            return id == null ? Name.NIL : (Name) id;
        }

        public String getDetailText(FieldKey key) {
            return (String) cell(key, "text");
        }

        public String getDetailAccountCode(FieldKey key) {
            return (String) cell(key, "accountCode");
        }

        public String getDetailAccountName(FieldKey key) {
            return (String) cell(key, "accountName");
        }
    }

    /** The entry of the key's concept at the key's dimension elements, null for none. */
    private InstanceDocumentValueEntry entryAt(FieldKey key) {
        InstanceDocumentValueEntry entry = valueEntryMap.get(key.getConceptElementUUID());
        if (entry instanceof MultiDimensionalValueEntry) {
            for (InstanceDocumentEditorMultiDimEntry multiDimEntry : ((MultiDimensionalValueEntry) entry).getValueEntryList()) {
                if (multiDimEntry.getDimensionKey().equals(key.getDimensionKey())) {
                    return multiDimEntry.getValueEntry();
                }
            }
            return null;
        }
        return key.getDimensionKey().isEmpty() ? entry : null;
    }

    private static final String[] ROW_LISTS = {"getEntryValuePerTransactionCurrencyContainerList", "getValuePerTransactionEntryList",
            "getValuePerAccountPerTransactionEntryList", "getValueEntryList"};

    /** The detail rows of the entry at the key. */
    private List<?> entryRows(FieldKey key) {
        Object rows = call(entryAt(key), ROW_LISTS);
        return rows instanceof List ? (List<?>) rows : Collections.emptyList();
    }

    /** A cell of the entry at the key, or of its detail row: read through the getter that the entry types name it by. */
    private Object entryCell(FieldKey key, String name) {
        Object source = key.getRowIndex() < 0 ? entryAt(key) : (key.getRowIndex() < entryRows(key).size() ? entryRows(key).get(key.getRowIndex()) : null);
        switch (name) {
            case "value":
                return call(source, "getLocalCurrencyValue", "getValue", "getCalculationValue");
            case "transactionCurrency":
                return call(source, "getTransactionCurrency");
            case "transactionValue":
                return call(source, "getTransactionCurrencyValue");
            case "date":
                return call(source, "getDocumentDate");
            case "reconciliationID":
                return call(source, "getDocumentID");
            case "text":
                return call(source, "getText");
            case "accountCode":
                return call(source, "getAccountCode");
            case "accountName":
                return call(source, "getAccountName");
            default:
                return null;
        }
    }

    private static Object call(Object source, String... getters) {
        if (source != null) {
            for (String getter : getters) {
                try {
                    return source.getClass().getMethod(getter).invoke(source);
                } catch (NoSuchMethodException e) {
                    // the entry type names the cell otherwise
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    /**
     * Brings the values to a changed taxonomy: values of incompatible concepts go, and so do the
     * combinations with an element that changed or a choice that is gone.
     */
    public void updateValueEntries(TaxonomyDependencyCache newCache, Map<ConceptElement, ConceptElement> mergeableConcepts, Set<ConceptElement> incompatibleConcepts,
                                   Set<UUID> dimensionElementsToUpdate, Set<UUID> removedChoiceElements, Set<ConceptElement> drilldownConcepts) {
        incompatibleConcepts.forEach(c -> valueEntryMap.remove(c.getElementID()));
        valueEntryMap.replaceAll((uuid, entry) -> {
            if (!(entry instanceof MultiDimensionalValueEntry)) {
                return entry;
            }
            List<InstanceDocumentEditorMultiDimEntry> kept = new ArrayList<>();
            for (InstanceDocumentEditorMultiDimEntry multiDimEntry : ((MultiDimensionalValueEntry) entry).getValueEntryList()) {
                if (multiDimEntry.getDimensionKey().stream().noneMatch(k -> k != null && (dimensionElementsToUpdate.contains(k) || removedChoiceElements.contains(k)))) {
                    kept.add(multiDimEntry);
                }
            }
            return new MultiDimensionalValueEntry(kept, ((MultiDimensionalValueEntry) entry).getLocalCurrencyDecimalDigits());
        });
    }

    /** The rows of removed tables go, and in the other tables the values of removed columns. */
    public void updateTableValueEntries(Map<UUID, List<String>> columnsWithChangedDataType, Map<UUID, Map<String, String>> changedColumnIdentifiers,
                                        Map<UUID, Map<com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement, com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement>> changedColumnProperties,
                                        Map<UUID, List<String>> removedColumnIdentifiers, Set<com.calnolio.common.dom.taxonomy.elements.TableElement> removedTables,
                                        Set<UUID> removedChoiceElements) {
        removedTables.forEach(t -> tableValueEntryMap.remove(t.getElementID()));
        removedColumnIdentifiers.forEach((table, columns) -> tableValueEntryMap.getOrDefault(table, Collections.emptyList())
                .forEach(row -> columns.forEach(row.getValues()::remove)));
        changedColumnIdentifiers.forEach((table, renamed) -> tableValueEntryMap.getOrDefault(table, Collections.emptyList()).forEach(row -> renamed.forEach((from, to) -> {
            if (row.getValues().containsKey(from)) {
                row.getValues().put(to, row.getValues().remove(from));
            }
        })));
    }

    /** The document's values as they are to be stored. */
    public InstanceDocumentDataContainer createContainerWithValueEntriesForPersistence(boolean onlyChanged) {
        return new InstanceDocumentDataContainer(new HashMap<>(valueEntryMap), new HashMap<>(tableValueEntryMap), new HashMap<>(commentMap));
    }
}
