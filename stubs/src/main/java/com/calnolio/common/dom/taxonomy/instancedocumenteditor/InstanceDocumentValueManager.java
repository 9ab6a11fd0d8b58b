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
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.*;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.*;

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
        this.icDataAdjustmentCompleted = icDataAdjustmentCompleted;
        this.taxonomyCache = taxonomyCache;
        this.valueEntryMap = new HashMap<>(valueEntryMap);
        this.commentMap = new HashMap<>(commentMap);
        this.tableValueEntryMap = new HashMap<>(tableValueEntryMap);
        this.selectedPartner = selectedPartnerDimensionElement;
        this.icDataCollected = icDataCollected;
    }

    public abstract InstanceDocumentCurrency getLocalCurrency();

    public TaxonomyDependencyCache getTaxonomyCache() {
        return taxonomyCache;
    }

    /** The key of the concept's value; a cube's field gets its dimension elements later (none chosen: null). */
    public static FieldKey createFieldKey(ConceptElement concept) {
        return new FieldKey(concept.getElementID(), concept.getDimensionList().isEmpty() ? Collections.emptyList() : null, -1);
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
                if (rowKey.getConceptElementUUID().equals(key.getConceptElementUUID()) && rowKey.dimensions().equals(key.dimensions())) {
                    count = Math.max(count, rowKey.getRowIndex() + 1);
                }
            }
            return count;
        }

        public Object getCalculationValue(FieldKey key) {
            Object value = cell(key, "value");
            return value != null || key.getRowIndex() >= 0 ? value : total(key);
        }

        public Long getLongValue(FieldKey key) {
            Object value = cell(key, "value");
            return value == null ? 0L : ((FormattedNumber) value).longValue();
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

        /** The value as shown: the amount with the debit/credit look and feel, else the signed value. */
        public FormattedNumber getDisplayValue(FieldKey key) {
            return displayValue(key);
        }

        public String getDebitCredit(FieldKey key) {
            return debitCredit(key, "debitCredit", "value");
        }

        public FormattedNumber getDetailTransactionCurrencyDisplayValue(FieldKey key) {
            FormattedNumber value = getDetailTransactionCurrencyCalculationValue(key);
            return isDebitCredit(taxonomyCache, key) ? abs(value) : value;
        }

        public String getDetailTransactionCurrencyDebitCredit(FieldKey key) {
            return debitCredit(key, "transactionDebitCredit", "transactionValue");
        }

        public java.util.List<com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey> getAccountChildKeys(FieldKey key) {
            return accountChildKeys(key);
        }

        public int getRowCount(com.calnolio.common.dom.taxonomy.elements.TableElement table) {
            return InstanceDocumentValueManager.this.getRowCount(table);
        }

        /** The row has no value in any column; a row past the end has none. */
        public boolean isEmptyRow(UUID tableUUID, int rowIndex) {
            List<TaxonomyTableValueRow> rows = tableValueEntryMap.getOrDefault(tableUUID, Collections.emptyList());
            return rowIndex >= rows.size() || rows.get(rowIndex).getValues().values().stream().allMatch(e -> e == null || e.isEmpty());
        }

        /** The value as the explorer's column shows it; null for none. */
        public String getDisplayValueForExplorerColumn(FieldKey key) {
            ConceptElement concept = key.getConceptElement(taxonomyCache);
            Object value = concept != null && concept.getDataType().getGroup() == com.calnolio.common.dom.taxonomy.elements.enums.DataType.DataTypeGroup.NUMBER
                    ? displayValue(key) : getCalculationValue(key);
            if (value == null) {
                return null;
            }
            return value instanceof ln.base_data.Data ? ln.base_data.locale.DisplayDataFormatContextManager.toDisplayString((ln.base_data.Data) value) : value.toString();
        }

        /** The dimension keys that hold values of the key's concept. */
        public java.util.Iterator<List<UUID>> getMultiDimIterator(FieldKey key) {
            List<List<UUID>> keys = new ArrayList<>();
            InstanceDocumentValueEntry entry = valueEntryMap.get(key.getConceptElementUUID());
            if (entry instanceof MultiDimensionalValueEntry) {
                for (InstanceDocumentEditorMultiDimEntry multiDimEntry : ((MultiDimensionalValueEntry) entry).getValueEntryList()) {
                    if (multiDimEntry.getValueEntry() != null) {
                        keys.add(multiDimEntry.getDimensionKey());
                    }
                }
            }
            return keys.iterator();
        }

        /** The mantissa of the cell's number; 0 where it holds none. */
        public long getLongValue(TableKey key) {
            List<TaxonomyTableValueRow> rows = tableValueEntryMap.getOrDefault(key.getTableUUID(), Collections.emptyList());
            if (key.getRowIndex() < 0) {
                long sum = 0;
                for (int row = 0; row < rows.size(); row++) {
                    sum += getLongValue(new TableKey(key.getTableUUID(), key.getColumn(), row));
                }
                return sum;
            }
            return longValueOf(getEntry(key));
        }

        /** The value of a concept, a table cell (a whole column: its sum) or an entry as a number without decimal point; 0 for none. */
        public long getLongValue(ValueKey key) {
            if (key instanceof FieldKey) {
                return getLongValue((FieldKey) key);
            }
            if (key instanceof TableKey) {
                return getLongValue((TableKey) key);
            }
            return longValueOf(getEntry(key));
        }

        /** No value is stored for the key. */
        public boolean isEmpty(ValueKey key) {
            if (key instanceof FieldKey) {
                return isEmpty((FieldKey) key);
            }
            InstanceDocumentValueEntry entry = getEntry(key);
            return entry == null || entry.isEmpty();
        }

        /** The value as the document shows it: a choice as its element's identifier, choices as the list of their ids, else as text. */
        public Object getDisplayValue(ValueKey key) {
            InstanceDocumentValueEntry entry = getEntry(key);
            if (entry instanceof com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultipleChoiceValueEntry) {
                return ((com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultipleChoiceValueEntry) entry).getSelectedListElementUUIDList();
            }
            if (entry == null) {
                return Collections.emptyList();
            }
            return getStringDisplayValue(key);
        }

        /** The value as text: numbers with their decimals, a choice as its element's identifier, days as yyyy-MM-dd; "" for none. */
        public String getStringDisplayValue(ValueKey key) {
            InstanceDocumentValueEntry entry = getEntry(key);
            if (entry instanceof com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleChoiceValueEntry) {
                String id = ((com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleChoiceValueEntry) entry).getSelectedElementUUIDString();
                com.calnolio.common.dom.base.node.AbstractDOMNode choice = id == null ? null : taxonomyCache.node(UUID.fromString(id));
                return choice == null ? "" : choice.getIdentifier();
            }
            return getStringCalculationValue(key);
        }

        /** The value as the calculations read it: numbers with a decimal point, texts as they are; "" for none. */
        public String getStringCalculationValue(ValueKey key) {
            InstanceDocumentValueEntry entry = getEntry(key);
            if (entry == null || entry.isEmpty()) {
                return "";
            }
            Object value = call(entry, "getValue", "getValueString", "getBoolValue", "getSelectedElementUUIDString", "getDate", "getTime");
            value = value == null ? rowsTotal(entry) : value;
            if (value instanceof FormattedNumber) {
                FormattedNumber number = (FormattedNumber) value;
                return java.math.BigDecimal.valueOf(number.longValue(), number.getDecimals()).toPlainString();
            }
            if (entry instanceof com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DateTimeValueEntry) {
                return ((com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DateTimeValueEntry) entry).getDate() + " "
                       + ((com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DateTimeValueEntry) entry).getTime();
            }
            return value == null ? "" : value.toString();
        }

        /** Whether the account list of the value is to be sent; values without one are sent. */
        public boolean getIsSendData(FieldKey key) {
            InstanceDocumentValueEntry entry = getEntry(key);
            return !(entry instanceof com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerAccountValueEntry)
                   || ((com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerAccountValueEntry) entry).isSendData();
        }
    }

    /** The mantissa of the entry's number; 0 where it holds none. */
    private static long longValueOf(InstanceDocumentValueEntry entry) {
        Object value = call(entry, "getValue");
        return value instanceof FormattedNumber ? ((FormattedNumber) value).longValue() : 0L;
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
        return key.dimensions().isEmpty() ? entry : null;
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
                return entryValue(source);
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
            case "shareholderID":
                return call(source, "getShareholderID");
            default:
                return null;
        }
    }

    /** The value that an entry or detail row holds, as plainEntry takes it: a number, a text, a day, a time, yes/no, a choice; a detail outline's the sum of its rows. */
    private static Object entryValue(Object entry) {
        if (entry instanceof DateTimeValueEntry) {
            return ln.base_data.time.point.DateTime.valueOf(((DateTimeValueEntry) entry).getDate(), ((DateTimeValueEntry) entry).getTime());
        }
        if (entry instanceof BooleanValueEntry && ((BooleanValueEntry) entry).getBoolValue() != null) {
            return ln.base_data.other.Bool.valueOf(((BooleanValueEntry) entry).getBoolValue());
        }
        if (entry instanceof SingleChoiceValueEntry && ((SingleChoiceValueEntry) entry).getSelectedElementUUIDString() != null) {
            return UUID.fromString(((SingleChoiceValueEntry) entry).getSelectedElementUUIDString());
        }
        Object value = call(entry, "getLocalCurrencyValue", "getValue", "getCalculationValue", "getValueString", "getDate", "getTime", "getSelectedListElementUUIDList");
        return value == null ? rowsTotal(entry) : value;
    }

    /** The sum of the values of a detail outline's rows; null for none. */
    private static FormattedNumber rowsTotal(Object entry) {
        FormattedNumber sum = null;
        Object rows = call(entry, ROW_LISTS);
        for (Object row : rows instanceof List ? (List<?>) rows : List.of()) {
            Object value = entryValue(row);
            if (value instanceof FormattedNumber) {
                sum = new FormattedNumber((sum == null ? 0 : sum.longValue()) + ((FormattedNumber) value).longValue(), ((FormattedNumber) value).getDecimals(), false);
            }
        }
        return sum;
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
            return retained((MultiDimensionalValueEntry) entry, multiDimEntry -> multiDimEntry.getDimensionKey().stream()
                    .noneMatch(k -> k != null && (dimensionElementsToUpdate.contains(k) || removedChoiceElements.contains(k))));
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

    private UUID selectedPartner;
    private boolean icDataCollected;
    private long instanceDocumentOID;
    private final Set<FieldKey> changedKeys = new java.util.LinkedHashSet<>();
    private boolean tablesChanged;
    /** The debit/credit codes set for keys, by cell name. */
    private final Map<FieldKey, Map<String, String>> debitCreditCodes = new HashMap<>();
    private final List<InstanceDocumentValueEntryListener> valueListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Map<UUID, List<InstanceDocumentValueEntryListener>> conceptListeners = new HashMap<>();
    private final List<InstanceDocumentICDataCollectedListener> icListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Stand-in internal: the report unit the values belong to. */
    public void setInstanceDocumentOID(long oid) {
        this.instanceDocumentOID = oid;
    }

    public long getInstanceDocumentOID() {
        return instanceDocumentOID;
    }

    /** The partner dimension element that stands for this document; null for none. */
    public UUID getInstanceDocumentPartnerUUID() {
        return selectedPartner;
    }

    public boolean isICDataCollected() {
        return icDataCollected;
    }

    /** Stand-in internal: marks the IC data collected (or open) and tells the listeners. */
    public void setICDataCollected(boolean collected) {
        this.icDataCollected = collected;
        icListeners.forEach(l -> l.icDataCollectedChanged(collected));
    }

    /** Whether partner values may no longer be changed once the IC data is completed (the stand-in's books allow it). */
    public boolean isNoPartnerValueChangeableBeyondDueDate() {
        return false;
    }

    /** Where the values were changed since they were read or saved. */
    public boolean containsChangesToPersist() {
        return !changedKeys.isEmpty() || tablesChanged;
    }

    /** The keys written since the values were read or saved. */
    public Set<FieldKey> getChangedKeys() {
        return java.util.Collections.unmodifiableSet(changedKeys);
    }

    /** Stand-in internal: the values were saved. */
    public void clearChanges() {
        changedKeys.clear();
        tablesChanged = false;
    }

    /** A value is entered for the key. */
    public boolean containsValue(FieldKey key) {
        return read().getCalculationValue(key) != null;
    }

    public void addValueEntryListener(InstanceDocumentValueEntryListener listener) {
        valueListeners.add(listener);
    }

    public void removeValueListener(InstanceDocumentValueEntryListener listener) {
        valueListeners.remove(listener);
    }

    public void addValueEntryListener(ConceptElement concept, InstanceDocumentValueEntryListener listener) {
        conceptListeners.computeIfAbsent(concept.getElementID(), c -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(listener);
    }

    public void removeValueListener(ConceptElement concept, InstanceDocumentValueEntryListener listener) {
        conceptListeners.getOrDefault(concept.getElementID(), new ArrayList<>()).remove(listener);
    }

    public void addICDataCollectedListener(InstanceDocumentICDataCollectedListener listener) {
        icListeners.add(listener);
    }

    public void removeICDataCollectedListener(InstanceDocumentICDataCollectedListener listener) {
        icListeners.remove(listener);
    }

    /** Tells the listeners of all values and of the concept that a value of the concept changed. */
    public void fireValueEntryChanged(UUID conceptID, UUID valueID, int changeType) {
        String document = String.valueOf(instanceDocumentOID);
        valueListeners.forEach(l -> l.valueChanged(document, conceptID));
        conceptListeners.getOrDefault(conceptID, new ArrayList<>()).forEach(l -> l.valueChanged(document, valueID == null ? conceptID : valueID));
    }

    public static FieldKey createFieldKey(ConceptElement concept, int rowIndex) {
        return new FieldKey(concept.getElementID(), Collections.emptyList(), rowIndex);
    }

    /** The key of an account row of the concept. */
    public static FieldKey createFieldKey(ConceptElement concept, com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey account) {
        return createFieldKey(concept.getElementID(), account, Collections.emptyList());
    }

    public static FieldKey createFieldKey(UUID conceptUUID, com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey account,
                                          List<UUID> dimensionKey) {
        return new FieldKey(conceptUUID, dimensionKey, account.getRowIndex(), account.toFilter());
    }

    public static FieldKey createFieldKey(UUID conceptUUID, FieldKey.AccountChildFilter account, List<UUID> dimensionKey, int rowIndex) {
        return new FieldKey(conceptUUID, dimensionKey, rowIndex, account);
    }

    /** The value of a table cell; null for none. */
    public Object getTableValue(TableKey key) {
        List<TaxonomyTableValueRow> rows = tableValueEntryMap.getOrDefault(key.getTableUUID(), Collections.emptyList());
        return key.getRowIndex() < rows.size() ? entryValue(rows.get(key.getRowIndex()).getValues().get(key.getColumn().getIdentifier())) : null;
    }

    /** The number of rows of the table. */
    public int getRowCount(com.calnolio.common.dom.taxonomy.elements.TableElement table) {
        return tableValueEntryMap.getOrDefault(table.getElementID(), Collections.emptyList()).size();
    }

    private Name localCurrencyName() {
        return getLocalCurrency() == null ? null : getLocalCurrency().getCurrencyName();
    }

    /** The local currency's decimal digits; 2 without one. */
    private int localDecimalDigits() {
        return getLocalCurrency() == null ? 2 : getLocalCurrency().getDecimalDigits();
    }

    private static boolean isDebitCredit(TaxonomyDependencyCache cache, FieldKey key) {
        ConceptElement concept = key.getConceptElement(cache);
        return concept != null && concept.getDebitCreditConf().isDebitCreditLookAndFeel();
    }

    private static FormattedNumber abs(FormattedNumber number) {
        return number == null || number.longValue() >= 0 ? number : new FormattedNumber(-number.longValue(), number.getDecimals(), false);
    }

    private static FormattedNumber signed(FormattedNumber number, boolean negative) {
        if (number == null) {
            return null;
        }
        long magnitude = Math.abs(number.longValue());
        return new FormattedNumber(negative ? -magnitude : magnitude, number.getDecimals(), false);
    }

    // ---- locks, writing, deleting

    /** What an element may be locked against. */
    public enum LockType {
        CHANGE_FACTS, SHOW, DIALOG_EDITION
    }

    /** Whether and by whom an element is locked. */
    public enum LockState {
        NOT_LOCKED, USER_LOCK, ADMIN_LOCK, IC_LOCK;

        public boolean isElementLocked() {
            return this != NOT_LOCKED;
        }
    }

    /** Elements locked by the taxonomy's configuration: its "keyLockState" property, not locked by default. */
    public LockState isElementLockedFor(com.calnolio.common.dom.base.node.AbstractDOMNode element, LockType lockType) {
        Object state = element.getEditController().getValue(null, "keyLockState");
        return state instanceof LockState ? (LockState) state : LockState.NOT_LOCKED;
    }

    /**
     * A combination of dimension elements is locked where the concept is, where the concept is IC
     * relevant and the IC data adjustment is completed, or where one of its elements is locked.
     */
    public LockState isDimensionKeyLockedFor(ConceptElement concept, Set<?> dimensionElementIDs, LockType lockType) {
        if (isElementLockedFor(concept, lockType).isElementLocked()) {
            return isElementLockedFor(concept, lockType);
        }
        if (icDataAdjustmentCompleted && icRelevantConcepts.contains(concept)) {
            return LockState.IC_LOCK;
        }
        for (DimensionElement dimension : concept.getDimensionList()) {
            for (DimensionElementElement element : dimension.createAvailableDimensionElementElementList()) {
                if (dimensionElementIDs.contains(element.getElementID()) && isElementLockedFor(element, lockType).isElementLocked()) {
                    return isElementLockedFor(element, lockType);
                }
            }
        }
        return LockState.NOT_LOCKED;
    }

    public static TableKey createTableKey(com.calnolio.common.dom.taxonomy.elements.TableElement table,
                                          com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement column, int rowIndex) {
        return new TableKey(table, column, rowIndex);
    }

    /** Whether a value of the concept is entered rather than computed: any stored value is. */
    public boolean hasNonCalculatedValues(ConceptElement concept) {
        InstanceDocumentValueEntry entry = valueEntryMap.get(concept.getElementID());
        return entry != null && !entry.isEmpty();
    }

    /**
     * Deletes the concept's values: of a concept in a cube those whose elements all lie in the
     * given elements of their dimension.
     */
    public void deleteFacts(ConceptElement concept, Map<DimensionElement, Set<DimensionElementElement>> dimensionElements) {
        InstanceDocumentValueEntry entry = valueEntryMap.get(concept.getElementID());
        if (!(entry instanceof MultiDimensionalValueEntry)) {
            valueEntryMap.remove(concept.getElementID());
            return;
        }
        List<DimensionElement> dimensions = concept.getDimensionList();
        valueEntryMap.put(concept.getElementID(), retained((MultiDimensionalValueEntry) entry, combination -> {
            boolean selected = true;
            for (int i = 0; i < dimensions.size() && i < combination.getDimensionKey().size(); i++) {
                Set<DimensionElementElement> elements = dimensionElements.get(dimensions.get(i));
                UUID id = combination.getDimensionKey().get(i);
                selected &= elements != null && elements.stream().anyMatch(e -> e.getElementID().equals(id));
            }
            return !selected;
        }));
    }

    /** The entry with only the combinations to keep. */
    private static MultiDimensionalValueEntry retained(MultiDimensionalValueEntry entry, java.util.function.Predicate<InstanceDocumentEditorMultiDimEntry> keep) {
        List<InstanceDocumentEditorMultiDimEntry> kept = new ArrayList<>();
        for (InstanceDocumentEditorMultiDimEntry combination : entry.getValueEntryList()) {
            if (keep.test(combination)) {
                kept.add(combination);
            }
        }
        return new MultiDimensionalValueEntry(kept, entry.getLocalCurrencyDecimalDigits());
    }

    /** Removes all rows of the tables. */
    public void removeTables(Set<com.calnolio.common.dom.taxonomy.elements.TableElement> tables, boolean notify) {
        tables.forEach(t -> tableValueEntryMap.remove(t.getElementID()));
    }

    public ValueWriter write() {
        return new ValueWriter();
    }

    /** The display value of the key: with the debit/credit look and feel the amount, otherwise the signed value. */
    FormattedNumber displayValue(FieldKey key) {
        Object value = read().getCalculationValue(key);
        if (!(value instanceof FormattedNumber)) {
            return null;
        }
        return isDebitCredit(taxonomyCache, key) ? abs((FormattedNumber) value) : (FormattedNumber) value;
    }

    /** "S" or "H" as set, else by the sign of the value; null for no value. */
    String debitCredit(FieldKey key, String name, String valueName) {
        String code = debitCreditCodes.getOrDefault(key, Map.of()).get(name);
        if (code != null) {
            return code;
        }
        Object value = entryCell(key, valueName);
        return value instanceof FormattedNumber ? InstanceDocumentEditorUtil.getDebitCreditValue(((FormattedNumber) value).longValue()) : null;
    }

    /** The account rows of the key's concept. */
    java.util.List<com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey> accountChildKeys(FieldKey key) {
        java.util.List<com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey> keys = new ArrayList<>();
        int rows = read().getDetailOutlineRowCount(key);
        for (int i = 0; i < rows; i++) {
            FieldKey rowKey = createFieldKey(key.getConceptElementUUID(), key.getDimensionKey(), i);
            keys.add(new com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey(read().getDetailAccountCode(rowKey),
                    read().getDetailAccountName(rowKey), i));
        }
        return keys;
    }

    private static final String[] CELL_NAMES = {"value", "transactionCurrency", "transactionValue", "date", "reconciliationID", "text", "accountCode", "accountName",
            "shareholderID"};

    /** Changes the values of the document: each change rebuilds the value of its concept at its dimension elements. */
    public class ValueWriter {

        public void setCalculationValue(FieldKey key, Object value) {
            writeCell(key, "value", value);
        }

        public void setDetailText(FieldKey key, String text) {
            writeCell(key, "text", text);
        }

        public void setDetailAccountCode(FieldKey key, String accountCode) {
            writeCell(key, "accountCode", accountCode);
        }

        public void setDetailAccountName(FieldKey key, String accountName) {
            writeCell(key, "accountName", accountName);
        }

        public void setDetailShareholderID(FieldKey key, String shareholderID) {
            writeCell(key, "shareholderID", shareholderID);
        }

        public void setDetailTransactionCurrency(FieldKey key, InstanceDocumentCurrency currency) {
            writeCell(key, "transactionCurrency", currency);
        }

        public void setDetailTransactionCurrencyCalculationValue(FieldKey key, FormattedNumber value) {
            writeCell(key, "transactionValue", value);
        }

        public void setDetailReconciliationID(FieldKey key, Name reconciliationID) {
            writeCell(key, "reconciliationID", reconciliationID);
        }

        public void setDetailDate(FieldKey key, Date date) {
            writeCell(key, "date", date);
        }

        /** With the debit/credit look and feel the amount, signed by the key's code ("S" debit, "H" credit); otherwise the signed value. */
        public void setDisplayValue(FieldKey key, FormattedNumber value) {
            setCalculationValue(key, isDebitCredit(taxonomyCache, key) ? signed(value, "H".equals(read().getDebitCredit(key))) : value);
        }

        public void setDebitCredit(FieldKey key, String debitCredit) {
            debitCreditCodes.computeIfAbsent(key, k -> new HashMap<>()).put("debitCredit", debitCredit);
            setCalculationValue(key, signed((FormattedNumber) read().getCalculationValue(key), "H".equals(debitCredit)));
        }

        public void setDetailTransactionCurrencyDisplayValue(FieldKey key, FormattedNumber value) {
            setDetailTransactionCurrencyCalculationValue(key, isDebitCredit(taxonomyCache, key)
                    ? signed(value, "H".equals(read().getDetailTransactionCurrencyDebitCredit(key))) : value);
        }

        public void setDetailTransactionCurrencyDebitCredit(FieldKey key, String debitCredit) {
            debitCreditCodes.computeIfAbsent(key, k -> new HashMap<>()).put("transactionDebitCredit", debitCredit);
            setDetailTransactionCurrencyCalculationValue(key, signed(read().getDetailTransactionCurrencyCalculationValue(key), "H".equals(debitCredit)));
        }

        public void setCalculationValue(TableKey key, Object value) {
            tablesChanged = true;
            List<TaxonomyTableValueRow> rows = tableValueEntryMap.computeIfAbsent(key.getTableUUID(), t -> new ArrayList<>());
            while (rows.size() <= key.getRowIndex()) {
                rows.add(new TaxonomyTableValueRow());
            }
            InstanceDocumentValueEntry entry = plainEntry(key.getColumn().getDataType(), value);
            if (entry == null || entry.isEmpty()) {
                rows.get(key.getRowIndex()).getValues().remove(key.getColumn().getIdentifier());
            } else {
                rows.get(key.getRowIndex()).getValues().put(key.getColumn().getIdentifier(), entry);
            }
        }

        /** As setCalculationValue; null clears the cell. */
        public void setDisplayValue(TableKey key, Object value) {
            setCalculationValue(key, value);
        }

        /** Removes the rows of the indexes (each once); the rows below move up. */
        public void removeTableRow(com.calnolio.common.dom.taxonomy.elements.TableElement table, List<Integer> rowIndexes) {
            List<TaxonomyTableValueRow> rows = tableValueEntryMap.get(table.getElementID());
            tablesChanged = true;
            if (rows != null) {
                new java.util.TreeSet<>(rowIndexes).descendingSet().forEach(i -> {
                    if (i >= 0 && i < rows.size()) {
                        rows.remove((int) i);
                    }
                });
            }
        }
    }

    private Map<String, Object> cellsOf(FieldKey key) {
        Map<String, Object> cells = new HashMap<>();
        for (String name : CELL_NAMES) {
            cells.put(name, entryCell(key, name));
        }
        return cells;
    }

    private void writeCell(FieldKey key, String name, Object value) {
        changedKeys.add(key);
        FieldKey base = new FieldKey(key.getConceptElementUUID(), key.getDimensionKey(), -1);
        Map<String, Object> single = cellsOf(base);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < entryRows(base).size(); i++) {
            rows.add(cellsOf(new FieldKey(key.getConceptElementUUID(), key.getDimensionKey(), i)));
        }
        while (rows.size() <= key.getRowIndex()) {
            rows.add(new HashMap<>());
        }
        (key.getRowIndex() < 0 ? single : rows.get(key.getRowIndex())).put(name, value);
        ConceptElement concept = key.getConceptElement(taxonomyCache);
        InstanceDocumentValueEntry entry = concept.getDetailOutline() == null || concept.getDetailOutline() == com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum.NONE
                ? plainEntry(concept.getDataType(), single.get("value")) : detailEntry(concept, rows);
        putEntry(key, entry);
    }

    private void putEntry(FieldKey key, InstanceDocumentValueEntry entry) {
        UUID concept = key.getConceptElementUUID();
        if (key.dimensions().isEmpty()) {
            if (entry == null || entry.isEmpty()) {
                valueEntryMap.remove(concept);
            } else {
                valueEntryMap.put(concept, entry);
            }
            return;
        }
        InstanceDocumentValueEntry old = valueEntryMap.get(concept);
        List<InstanceDocumentEditorMultiDimEntry> combinations = new ArrayList<>();
        if (old instanceof MultiDimensionalValueEntry) {
            ((MultiDimensionalValueEntry) old).getValueEntryList().stream().filter(c -> !c.getDimensionKey().equals(key.getDimensionKey())).forEach(combinations::add);
        }
        if (entry != null && !entry.isEmpty()) {
            combinations.add(new InstanceDocumentEditorMultiDimEntry(key.getDimensionKey(), entry));
        }
        int digits = old instanceof MultiDimensionalValueEntry ? ((MultiDimensionalValueEntry) old).getLocalCurrencyDecimalDigits()
                : localDecimalDigits();
        valueEntryMap.put(concept, new MultiDimensionalValueEntry(combinations, digits));
    }

    /** The value entry of a value of the data type; null for no value. */
    @SuppressWarnings("unchecked")
    private static InstanceDocumentValueEntry plainEntry(com.calnolio.common.dom.taxonomy.elements.enums.DataType dataType, Object value) {
        if (value == null) {
            return null;
        }
        switch (dataType) {
            case VALUE_IN_LOCAL_CURRENCY:
                return new LocalCurrencyValueEntry((FormattedNumber) value);
            case PERCENT:
                return new PercentageValueEntry((FormattedNumber) value);
            case SINGLE_LINE_TEXT:
                return new SingleLineTextValueEntry((String) value);
            case MULTI_LINE_TEXT:
                return new MultiLineTextValueEntry((String) value);
            case SINGLE_CHOICE:
                return new SingleChoiceValueEntry(((UUID) value).stringValue());
            case MULTIPLE_CHOICE:
                return new MultipleChoiceValueEntry((List<UUID>) value);
            case DATE:
                return new DateValueEntry((Date) value);
            case DATE_TIME:
                return new DateTimeValueEntry(((ln.base_data.time.point.DateTime) value).getDate(), ((ln.base_data.time.point.DateTime) value).getTimeOfDay());
            case TIME:
                return new TimeValueEntry((ln.base_data.time.point.TimeOfDay) value);
            case BOOLEAN:
            case TRUE_FALSE:
                return new BooleanValueEntry(((ln.base_data.other.Bool) value).booleanValue());
            default:
                return new DecimalValueEntry((FormattedNumber) value);
        }
    }

    /** The value entry of the concept's detail outline with the rows. */
    private InstanceDocumentValueEntry detailEntry(ConceptElement concept, List<Map<String, Object>> rows) {
        List<Object> entries = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            FormattedNumber value = (FormattedNumber) row.get("value");
            InstanceDocumentCurrency currency = (InstanceDocumentCurrency) row.get("transactionCurrency");
            FormattedNumber transactionValue = (FormattedNumber) row.get("transactionValue");
            String accountCode = (String) row.get("accountCode");
            String accountName = (String) row.get("accountName");
            switch (concept.getDetailOutline()) {
                case SINGLE_ITEM:
                    entries.add(concept.getDataType() == com.calnolio.common.dom.taxonomy.elements.enums.DataType.PERCENT
                            ? new InstanceDocumentEditorSingleItemPercentageEntry((String) row.get("text"), value)
                            : new InstanceDocumentEditorSingleItemEntry((String) row.get("text"), value));
                    break;
                case ACCOUNTS:
                    entries.add(new InstanceDocumentEditorValuePerAccountEntry(accountCode, accountName, value));
                    break;
                case ACCOUNTS_WITH_SHAREHOLDER_ID:
                    entries.add(new InstanceDocumentEditorAccountWithShareholderIDEntry(accountCode, accountName, (String) row.get("shareholderID"), value));
                    break;
                case ACCOUNTS_TRANSACTION:
                    entries.add(new InstanceDocumentEditorValuePerAccountPerTransactionEntry(currency, transactionValue, value, accountCode, accountName));
                    break;
                case SINGLE_DOCUMENT:
                    Object id = row.get("reconciliationID");
                    Object date = row.get("date");
                    entries.add(new InstanceDocumentEditorSingleDocumentEntry(currency, transactionValue, value, id == null ? Name.NIL : (Name) id,
                            date == null ? Date.NIL : (Date) date, (String) row.get("text"), accountCode, accountName));
                    break;
                default:
                    entries.add(new InstanceDocumentEditorValuePerTransactionEntry(currency, transactionValue, value));
            }
        }
        return detailEntryOf(concept, entries);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private InstanceDocumentValueEntry detailEntryOf(ConceptElement concept, List entries) {
        switch (concept.getDetailOutline()) {
            case SINGLE_ITEM:
                return concept.getDataType() == com.calnolio.common.dom.taxonomy.elements.enums.DataType.PERCENT
                        ? new SingleItemPercentageValueEntry(entries, concept.getDecimalsAsFormattedNumber().intValue()) : new SingleItemValueEntry(entries);
            case ACCOUNTS:
                return new ValuePerAccountValueEntry(false, entries);
            case ACCOUNTS_WITH_SHAREHOLDER_ID:
                return new AccountWithShareholderIDValueEntry(entries);
            case ACCOUNTS_TRANSACTION:
                return new ValuePerAccountPerTransactionValueEntry(getLocalCurrency(), entries);
            case SINGLE_DOCUMENT:
                return new SingleDocumentValueEntry(getLocalCurrency(), entries);
            default:
                return new ValuePerTransactionValueEntry(entries);
        }
    }

    private boolean icDataAdjustmentCompleted;

    /** A value manager that may not change the values it reads (readOnly false: the caller may still not be allowed to write). */
    protected InstanceDocumentValueManager(TaxonomyDependencyCache taxonomyCache, Map<UUID, InstanceDocumentValueEntry> valueEntryMap,
                                           Map<FieldKey, InstanceDocumentComment> commentMap, UUID selectedPartnerDimensionElement,
                                           Map<UUID, List<TaxonomyTableValueRow>> tableValueEntryMap, boolean icDataCollected, boolean icDataAdjustmentCompleted,
                                           long version, long editTimestamp, boolean hasWritePermission, boolean showUndeletedElements) {
        this(false, taxonomyCache, valueEntryMap, commentMap, selectedPartnerDimensionElement, tableValueEntryMap, icDataCollected, icDataAdjustmentCompleted,
             version, editTimestamp, hasWritePermission, showUndeletedElements);
    }

    /** The currencies of transactions; none here. */
    public List<InstanceDocumentCurrency> getTransactionCurrencies() {
        return Collections.emptyList();
    }

    /** An empty entry of the kind the concept takes: per dimension combination in a cube, else as a single value. */
    public InstanceDocumentValueEntry createValueEntry(ConceptElement concept) {
        return concept.getDimensionList().isEmpty() ? createSingleDimValueEntry(concept)
                                                    : new MultiDimensionalValueEntry(Collections.emptyList(), localDecimalDigits());
    }

    /** An empty entry of the concept's detail outline, else of its data type. */
    public InstanceDocumentValueEntry createSingleDimValueEntry(ConceptElement concept) {
        com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum outline = concept.getDetailOutline();
        if (outline != null) {
            switch (outline) {
                case SINGLE_DOCUMENT:
                    return new com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleDocumentValueEntry(getLocalCurrency(), Collections.emptyList());
                case VALUE_TRANSACTION:
                    return new com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerTransactionValueEntry(Collections.emptyList());
                case ACCOUNTS:
                    return new com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerAccountValueEntry(true, Collections.emptyList());
                case ACCOUNTS_TRANSACTION:
                    return new com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerAccountPerTransactionValueEntry(getLocalCurrency(), Collections.emptyList());
                case ACCOUNTS_WITH_SHAREHOLDER_ID:
                    return new com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.AccountWithShareholderIDValueEntry(Collections.emptyList());
                case SINGLE_ITEM:
                    return concept.getDataType() == com.calnolio.common.dom.taxonomy.elements.enums.DataType.PERCENT
                           ? new com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleItemPercentageValueEntry(Collections.emptyList(),
                                   InstanceDocumentEditorUtil.getDecimals(this, concept))
                           : new com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleItemValueEntry(Collections.emptyList());
                default:
                    break;
            }
        }
        return InstanceDocumentEditorUtil.createValueEntryFromDataType(concept.getDataType(), InstanceDocumentEditorUtil.getDecimals(this, concept));
    }

    public InstanceDocumentValueEntry createValueEntry(com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement column) {
        return InstanceDocumentEditorUtil.createValueEntryFromDataType(column.getDataType(), InstanceDocumentEditorUtil.getDecimals(this, column));
    }

    /** The whole column (its values summed). */
    public static TableKey createTableKey(com.calnolio.common.dom.taxonomy.elements.TableElement table, com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement column) {
        return new TableKey(table, column, -1);
    }

    /** The value of each shareholder for the concept at the dimension element (the first dimension of its cube). */
    public Map<String, Long> getValuePerShareholderIDMap(com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.FieldDataTypeContainer field,
                                                         com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface element) {
        Map<String, Long> values = new LinkedHashMap<>();
        for (com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorAccountWithShareholderIDEntry row : shareholderRows(field, element.getUUID())) {
            values.merge(row.getShareholderID(), row.getValue() == null ? 0L : row.getValue().longValue(), Long::sum);
        }
        return values;
    }

    /** The shareholders that have a value for the concept at any element of the dimension. */
    public Set<String> getShareholderSet(com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.FieldDataTypeContainer field, DimensionElement dimension) {
        Set<String> shareholders = new java.util.LinkedHashSet<>();
        dimension.getTreeIterator().forEachRemaining(node -> shareholderRows(field, node.getUUID()).forEach(row -> shareholders.add(row.getShareholderID())));
        return shareholders;
    }

    private List<com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorAccountWithShareholderIDEntry> shareholderRows(
            com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.FieldDataTypeContainer field, UUID element) {
        InstanceDocumentValueEntry entry = entryAt(createFieldKey(field.getConcept(), Collections.singletonList(element)));
        List<com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorAccountWithShareholderIDEntry> rows = new ArrayList<>();
        if (entry instanceof com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.AccountWithShareholderIDValueEntry) {
            ((com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.AccountWithShareholderIDValueEntry) entry).getValueEntryList().forEach(row -> {
                if (row instanceof com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorAccountWithShareholderIDEntry) {
                    rows.add((com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorAccountWithShareholderIDEntry) row);
                }
            });
        }
        return rows;
    }

    /** As the value writer does. */
    public void setDetailTransactionCurrency(FieldKey key, InstanceDocumentCurrency currency) {
        write().setDetailTransactionCurrency(key, currency);
    }

    public void setDetailReconciliationID(FieldKey key, Name reconciliationID) {
        write().setDetailReconciliationID(key, reconciliationID);
    }

    // ---- rows of the Excel export

    /** The field's values as export rows: one per dimension combination, and one per detail row where the field has an outline. */
    public List<com.calnolio.common.dom.taxonomy.export.ExcelExportRowForInstanceDocument> getFieldExcelExportRows(ConceptElement concept,
            com.calnolio.common.dom.taxonomy.elements.Taxonomy taxonomy, Map<UUID, com.calnolio.common.dom.base.node.AbstractDOMNode> nodes,
            java.util.function.Supplier<?> document, com.calnolio.common.dom.taxonomy.elements.TaxonomyContainerElement container,
            com.calnolio.common.dom.taxonomy.elements.CubeElement cube, List<ConceptElement> levels, boolean skipEmpty) {
        List<com.calnolio.common.dom.taxonomy.export.ExcelExportRowForInstanceDocument> rows = new ArrayList<>();
        List<List<UUID>> keys = new ArrayList<>();
        InstanceDocumentValueEntry entry = valueEntryMap.get(concept.getElementID());
        if (entry instanceof MultiDimensionalValueEntry) {
            ((MultiDimensionalValueEntry) entry).getValueEntryList().forEach(c -> keys.add(c.getDimensionKey()));
        } else {
            keys.add(Collections.emptyList());
        }
        for (List<UUID> dimensionKey : keys) {
            FieldKey key = createFieldKey(concept.getElementID(), dimensionKey, -1);
            int detailRows = read().getDetailOutlineRowCount(key);
            for (int row = detailRows == 0 ? -1 : 0; row < detailRows; row++) {
                FieldKey rowKey = createFieldKey(concept.getElementID(), dimensionKey, row);
                Object value = read().getCalculationValue(rowKey);
                if (value == null && skipEmpty) {
                    continue;
                }
                com.calnolio.common.dom.taxonomy.export.ExcelExportRowForInstanceDocument exportRow =
                        new com.calnolio.common.dom.taxonomy.export.ExcelExportRowForInstanceDocument(document.get(), container, cube, levels);
                List<DimensionElement> dimensions = concept.getDimensionList();
                for (int i = 0; i < dimensions.size() && i < dimensionKey.size(); i++) {
                    exportRow.getDimensionElementStringMap().put(dimensions.get(i), elementName(dimensionKey.get(i)));
                }
                exportRow.setCells(value, localCurrencyName(), read().getDetailTransactionCurrency(rowKey),
                        read().getDetailTransactionCurrencyCalculationValue(rowKey), read().getDetailReconciliationID(rowKey), read().getDetailDate(rowKey),
                        read().getDetailText(rowKey), read().getDetailAccountCode(rowKey), read().getDetailAccountName(rowKey), (String) entryCell(rowKey, "shareholderID"));
                rows.add(exportRow);
            }
        }
        return rows;
    }

    /** Stand-in internal: the stored entry of the key; for a table cell the row's entry of the column. */
    public InstanceDocumentValueEntry getEntry(ValueKey key) {
        if (key instanceof FieldKey) {
            return entryAt((FieldKey) key);
        }
        if (key instanceof EmptyEntryKey) {
            return ((EmptyEntryKey) key).getEntry();
        }
        TableKey tableKey = (TableKey) key;
        List<TaxonomyTableValueRow> rows = tableValueEntryMap.getOrDefault(tableKey.getTableUUID(), Collections.emptyList());
        return tableKey.getRowIndex() >= 0 && tableKey.getRowIndex() < rows.size()
               ? rows.get(tableKey.getRowIndex()).getValues().get(tableKey.getColumn().getIdentifier()) : null;
    }

    /** The sums over each dimension of the field's numbers, per combination of the other dimensions' elements; the summed dimension shows "Summe". */
    public List<com.calnolio.common.dom.taxonomy.export.ExcelExportRowForInstanceDocument> getCalculatedFieldExcelExportRows(ConceptElement concept,
            com.calnolio.common.dom.taxonomy.elements.Taxonomy taxonomy, Map<UUID, com.calnolio.common.dom.base.node.AbstractDOMNode> nodes,
            java.util.function.Supplier<?> document, com.calnolio.common.dom.taxonomy.elements.TaxonomyContainerElement container,
            com.calnolio.common.dom.taxonomy.elements.CubeElement cube, List<ConceptElement> levels, boolean skipEmpty) {
        List<com.calnolio.common.dom.taxonomy.export.ExcelExportRowForInstanceDocument> rows = new ArrayList<>();
        InstanceDocumentValueEntry entry = valueEntryMap.get(concept.getElementID());
        if (!(entry instanceof MultiDimensionalValueEntry)) {
            return rows;
        }
        List<DimensionElement> dimensions = concept.getDimensionList();
        for (int summed = 0; summed < dimensions.size(); summed++) {
            Map<List<UUID>, long[]> sums = new java.util.LinkedHashMap<>();
            int decimals = 0;
            for (InstanceDocumentEditorMultiDimEntry combination : ((MultiDimensionalValueEntry) entry).getValueEntryList()) {
                Object value = read().getCalculationValue(createFieldKey(concept.getElementID(), combination.getDimensionKey(), -1));
                if (value instanceof FormattedNumber && summed < combination.getDimensionKey().size()) {
                    List<UUID> rest = new ArrayList<>(combination.getDimensionKey());
                    rest.set(summed, null);
                    sums.computeIfAbsent(rest, r -> new long[1])[0] += ((FormattedNumber) value).longValue();
                    decimals = ((FormattedNumber) value).getDecimals();
                }
            }
            for (Map.Entry<List<UUID>, long[]> sum : sums.entrySet()) {
                com.calnolio.common.dom.taxonomy.export.ExcelExportRowForInstanceDocument exportRow =
                        new com.calnolio.common.dom.taxonomy.export.ExcelExportRowForInstanceDocument(document.get(), container, cube, levels);
                for (int i = 0; i < dimensions.size() && i < sum.getKey().size(); i++) {
                    UUID id = sum.getKey().get(i);
                    exportRow.getDimensionElementStringMap().put(dimensions.get(i), id == null ? "Summe" : elementName(id));
                }
                exportRow.setCells(new FormattedNumber(sum.getValue()[0], decimals, false), localCurrencyName(),
                        null, null, null, null, null, null, null, null);
                rows.add(exportRow);
            }
        }
        return rows;
    }

    /** The dimension element's name in export rows; its id where the taxonomy lacks it. */
    private String elementName(UUID id) {
        com.calnolio.common.dom.base.node.AbstractDOMNode element = taxonomyCache.getElement(id);
        return element == null ? String.valueOf(id) : element.toString();
    }

    /** The table's cells as export rows, row by row; calculated columns count as formula columns. */
    public List<com.calnolio.common.dom.taxonomy.export.ExcelExportRowForInstanceDocument> fillTableExcelRows(com.calnolio.common.dom.taxonomy.elements.TableElement table,
            com.calnolio.common.dom.taxonomy.elements.Taxonomy taxonomy, java.util.function.Supplier<?> document,
            com.calnolio.common.dom.taxonomy.elements.TaxonomyContainerElement container) {
        List<com.calnolio.common.dom.taxonomy.export.ExcelExportRowForInstanceDocument> rows = new ArrayList<>();
        for (int row = 0; row < getRowCount(table); row++) {
            for (com.calnolio.common.dom.base.node.AbstractDOMNode child : table.getChildren()) {
                if (!(child instanceof com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement)) {
                    continue;
                }
                com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement column = (com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement) child;
                com.calnolio.common.dom.taxonomy.export.ExcelExportRowForInstanceDocument exportRow =
                        new com.calnolio.common.dom.taxonomy.export.ExcelExportRowForInstanceDocument(document.get(), container, null, List.of(table));
                exportRow.setTableCell(column.isCalculated() ? com.calnolio.common.dom.taxonomy.elements.enums.ColumnType.FORMULA_COLUMN
                        : com.calnolio.common.dom.taxonomy.elements.enums.ColumnType.INPUT_COLUMN, column.getIdentifier(), row + 1);
                Object cell = getTableValue(createTableKey(table, column, row));
                exportRow.setCells(cell, localCurrencyName(),
                        null, null, null, null, null, null, null, null);
                rows.add(exportRow);
            }
        }
        return rows;
    }

    /** The key of the concept's value, of an account row where one is given. */
    public static FieldKey createFieldKey(ConceptElement concept, com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey account,
                                          List<UUID> dimensionKey) {
        return account == null ? createFieldKey(concept, dimensionKey) : createFieldKey(concept.getElementID(), account, dimensionKey);
    }

    public static FieldKey createFieldKey(UUID conceptUUID) {
        return new FieldKey(conceptUUID, Collections.emptyList(), -1);
    }

    /**
     * The sum of a multidimensional concept's numbers over the combinations that the key names: a
     * position holding the dimension itself (or a key without dimensions) stands for all its
     * elements. Null where no combination matches or the values are no numbers.
     */
    private FormattedNumber total(FieldKey key) {
        InstanceDocumentValueEntry entry = valueEntryMap.get(key.getConceptElementUUID());
        ConceptElement concept = key.getConceptElement(taxonomyCache);
        if (!(entry instanceof MultiDimensionalValueEntry) || concept == null) {
            return null;
        }
        List<DimensionElement> dimensions = concept.getDimensionList();
        List<UUID> wanted = key.dimensions();
        FormattedNumber sum = null;
        for (InstanceDocumentEditorMultiDimEntry combination : ((MultiDimensionalValueEntry) entry).getValueEntryList()) {
            List<UUID> elements = combination.getDimensionKey();
            boolean matches = wanted.isEmpty() || wanted.size() == elements.size();
            for (int i = 0; matches && !wanted.isEmpty() && i < elements.size(); i++) {
                matches = wanted.get(i).equals(elements.get(i)) || i < dimensions.size() && wanted.get(i).equals(dimensions.get(i).getUUID());
            }
            Object value = matches && !wanted.equals(elements) ? entryCell(new FieldKey(key.getConceptElementUUID(), elements, -1), "value") : null;
            if (value instanceof FormattedNumber) {
                FormattedNumber number = (FormattedNumber) value;
                sum = new FormattedNumber((sum == null ? 0 : sum.longValue()) + number.longValue(), number.getDecimals(), false);
            }
        }
        return sum;
    }
}
