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
        this.selectedPartner = selectedPartnerDimensionElement;
        this.icDataCollected = icDataCollected;
    }

    public abstract InstanceDocumentCurrency getLocalCurrency();

    public TaxonomyDependencyCache getTaxonomyCache() {
        return taxonomyCache;
    }

    public static FieldKey createFieldKey(ConceptElement concept) {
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

    private UUID selectedPartner;
    private boolean icDataCollected;
    private long instanceDocumentOID;
    private final Set<FieldKey> changedKeys = new java.util.LinkedHashSet<>();
    private final List<InstanceDocumentValueEntryListener> valueListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Map<UUID, List<InstanceDocumentValueEntryListener>> conceptListeners = new HashMap<>();
    private final List<InstanceDocumentICDataCollectedListener> icListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Kinds of locks on the fields of a document. */
    public enum LockType {
        DIALOG_EDITION
    }

    /** Whether a field is locked. */
    public static final class ElementLock {
        private final boolean locked;

        ElementLock(boolean locked) {
            this.locked = locked;
        }

        public boolean isElementLocked() {
            return locked;
        }
    }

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
        return !changedKeys.isEmpty();
    }

    /** The keys written since the values were read or saved. */
    public Set<FieldKey> getChangedKeys() {
        return java.util.Collections.unmodifiableSet(changedKeys);
    }

    /** Stand-in internal: the values were saved. */
    public void clearChanges() {
        changedKeys.clear();
    }

    public ElementLock isElementLockedFor(ConceptElement concept, LockType type) {
        return new ElementLock(readOnly);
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

    public static TableKey createTableKey(com.calnolio.common.dom.taxonomy.elements.TableElement table,
                                          com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement column, int row) {
        return new TableKey(table.getElementID(), column.getIdentifier(), row);
    }

    /** The value of a table cell; null for none. */
    public Object getTableValue(TableKey key) {
        List<TaxonomyTableValueRow> rows = tableValueEntryMap.getOrDefault(key.getTableID(), Collections.emptyList());
        return key.getRow() < rows.size() ? rows.get(key.getRow()).getValues().get(key.getColumn()) : null;
    }

    /** The number of rows of the table. */
    public int getRowCount(com.calnolio.common.dom.taxonomy.elements.TableElement table) {
        return tableValueEntryMap.getOrDefault(table.getElementID(), Collections.emptyList()).size();
    }

    /** The cells of the key as read now, to be overwritten. */
    private Map<String, Object> writableCells(FieldKey key) {
        changedKeys.add(key);
        return cells.computeIfAbsent(key, k -> {
            Map<String, Object> current = new HashMap<>();
            for (String name : new String[]{"value", "transactionCurrency", "transactionValue", "date", "reconciliationID", "text", "accountCode", "accountName"}) {
                current.put(name, entryCell(k, name));
            }
            return current;
        });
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

    public ValueWriter write() {
        return new ValueWriter();
    }

    /**
     * Changes the values of the document. With the debit/credit look and feel a display value is
     * the amount and the code ("S" debit, "H" credit) its sign; otherwise it is the signed value.
     */
    public class ValueWriter {

        public void setDisplayValue(FieldKey key, FormattedNumber value) {
            Map<String, Object> values = writableCells(key);
            if (isDebitCredit(taxonomyCache, key)) {
                values.put("value", signed(value, "H".equals(read().getDebitCredit(key))));
            } else {
                values.put("value", value);
            }
        }

        public void setDebitCredit(FieldKey key, String debitCredit) {
            Map<String, Object> values = writableCells(key);
            values.put("debitCredit", debitCredit);
            values.put("value", signed((FormattedNumber) values.get("value"), "H".equals(debitCredit)));
        }

        public void setDetailTransactionCurrencyDisplayValue(FieldKey key, FormattedNumber value) {
            Map<String, Object> values = writableCells(key);
            values.put("transactionValue", isDebitCredit(taxonomyCache, key) ? signed(value, "H".equals(read().getDetailTransactionCurrencyDebitCredit(key))) : value);
        }

        public void setDetailTransactionCurrencyDebitCredit(FieldKey key, String debitCredit) {
            Map<String, Object> values = writableCells(key);
            values.put("transactionDebitCredit", debitCredit);
            values.put("transactionValue", signed((FormattedNumber) values.get("transactionValue"), "H".equals(debitCredit)));
        }

        public void setDetailDate(FieldKey key, Date date) {
            writableCells(key).put("date", date);
        }

        public void setDetailText(FieldKey key, String text) {
            writableCells(key).put("text", text);
        }

        /** Sets the value as it is calculated with (signed). */
        public void setCalculationValue(FieldKey key, Object value) {
            writableCells(key).put("value", value);
        }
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
        Map<String, Object> values = cells.get(key);
        if (values != null && values.get(name) != null) {
            return (String) values.get(name);
        }
        Object value = values != null && values.containsKey(valueName) ? values.get(valueName) : entryCell(key, valueName);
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

    /** The value writer's further cells of detail rows. */
    public void setDetailTransactionCurrency(FieldKey key, InstanceDocumentCurrency currency) {
        writableCells(key).put("transactionCurrency", currency);
    }

    public void setDetailReconciliationID(FieldKey key, Name reconciliationID) {
        writableCells(key).put("reconciliationID", reconciliationID);
    }
}
