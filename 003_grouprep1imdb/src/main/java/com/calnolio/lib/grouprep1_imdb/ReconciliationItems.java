/*
 * Keeps, as a persistent object, a two-level map from partner document to encoded reconciliation
 * element id to a list of ReconciliationDocument values, and fills it from an instance document's
 * values. addItem reads either one plain value or every detail outline row through the value
 * manager, turns them into ReconciliationDocuments in createDocuments, and creates the inner map
 * and list only when there is something to add. Callers read through getItemsForPartner or
 * getPartnerItems and drop a partner with removePartner. Its single field is also exposed to the
 * persistence framework by index through the _ln_ methods.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lib.grouprep1_shared.container.SummaInstanceDocumentValueManager;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.text.Name;
import ln.base_data.time.point.Date;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;

/**
 * The reconciliation items one document holds toward its partners: per partner document and per
 * reconciliation element (keyed by the element's encoded id), the document values that element
 * compares.
 */
@Persistent
class ReconciliationItems extends DefaultPersistentObject implements DefaultObjectGraphMember {

    /**
     * Outer key is the partner document, inner key the encoded element id of a reconciliation
     * element, and each list holds the documents added for that pair.
     */
    private PersistentMap<AbstractInstanceDocument, PersistentMap<String, PersistentList<ReconciliationDocument>>> partnerItems;

    /**
     * Index 0 must match the case in every _ln_ switch; FIELD_COUNT is what _ln_getFieldCount
     * reports.
     */
    private static int PARTNER_ITEMS_INDEX = 0;
    private static int FIELD_COUNT = 1;

    ReconciliationItems() {
        super();
        partnerItems = new PersistentHashMap<>();
    }

    PersistentMap<AbstractInstanceDocument, PersistentMap<String, PersistentList<ReconciliationDocument>>> getPartnerItems() {
        // This returns the stored map itself, so a caller's changes change this object.
        return partnerItems;
    }

    /**
     * The items toward the partner by reconciliation element; empty where there are none.
     */
    Map<String, PersistentList<ReconciliationDocument>> getItemsForPartner(AbstractInstanceDocument partner) {
        Map<String, PersistentList<ReconciliationDocument>> items = partnerItems.get(partner);
        // For an unknown partner the empty map from Collections.emptyMap is immutable, so putting
        // into it throws UnsupportedOperationException; for a known partner this is the stored
        // inner map.
        return items == null ? Collections.emptyMap() : items;
    }

    void removePartner(AbstractInstanceDocument partner) {
        partnerItems.remove(partner);
    }

    boolean isEmpty() {
        return partnerItems.isEmpty();
    }

    /**
     * Adds the document values at the field key toward the partner: one per detail row of the
     * field's detail outline, or the field's value itself where it has no outline (or NONE) and is not 0.
     */
    void addItem(AbstractReconciliationElement reconciliationElement, AbstractInstanceDocument partner, FieldKey fieldKey,
                 SummaInstanceDocumentValueManager valueManager) {
        ConceptElement concept = fieldKey.getConceptElement(valueManager.getTaxonomyCache());
        List<ReconciliationDocument> documents = createDocuments(concept, fieldKey, valueManager);
        // Returning here means addItem never creates an empty inner map or list.
        if (documents.isEmpty()) {
            return;
        }
        PersistentMap<String, PersistentList<ReconciliationDocument>> items = partnerItems.get(partner);
        if (items == null) {
            items = new PersistentHashMap<>();
            partnerItems.put(partner, items);
        }
        String elementKey = reconciliationElement.getElementID().encode();
        PersistentList<ReconciliationDocument> elementDocuments = items.get(elementKey);
        if (elementDocuments == null) {
            elementDocuments = new PersistentArrayList<>();
            items.put(elementKey, elementDocuments);
        }
        // Items are appended without checking for earlier ones, so adding the same field key twice
        // for one element stores its documents twice.
        elementDocuments.addAll(documents);
    }

    private static List<ReconciliationDocument> createDocuments(ConceptElement concept, FieldKey fieldKey, SummaInstanceDocumentValueManager valueManager) {
        List<ReconciliationDocument> documents = new ArrayList<>();
        InstanceDocumentCurrency localCurrency = valueManager.getLocalCurrency();
        DetailOutlineEnum detailOutline = concept.getDetailOutline();
        // A concept with no detail outline is treated the same as one with NONE.
        if (detailOutline == null || detailOutline == DetailOutlineEnum.NONE) {
            Long value = valueManager.read().getLongValue(fieldKey);
            // A missing value and a value of 0 both give an empty list, so addItem then stores
            // nothing.
            if (value != null && value != 0L) {
                // The plain value goes in as the local-currency value, with no transaction
                // currency, transaction value 0, reconciliation id Name.NIL and date -1.
                documents.add(new ReconciliationDocument(concept, null, 0L, localCurrency, value, Name.NIL, null, -1, null, null));
            }
            return documents;
        }
        // Rows are indexed from 0 to rowCount - 1; a row count of 0 gives an empty list.
        int rowCount = valueManager.read().getDetailOutlineRowCount(fieldKey);
        for (int i = 0; i < rowCount; i++) {
            // Each row key keeps the concept UUID and dimension key of the field and adds the row
            // index i.
            FieldKey rowKey = InstanceDocumentValueManager.createFieldKey(fieldKey.getConceptElementUUID(), fieldKey.getDimensionKey(), i);
            FormattedNumber transactionValue = valueManager.read().getDetailTransactionCurrencyCalculationValue(rowKey);
            FormattedNumber localValue = (FormattedNumber) valueManager.read().getCalculationValue(rowKey);
            Date date = valueManager.read().getDetailDate(rowKey);
            // A missing transaction or calculation value becomes 0, and a NIL date becomes -1;
            // otherwise the date is stored as getDateAsInteger gives it.
            documents.add(new ReconciliationDocument(concept, valueManager.read().getDetailTransactionCurrency(rowKey),
                    transactionValue != null ? transactionValue.longValue() : 0L, localCurrency, localValue != null ? localValue.longValue() : 0L,
                    valueManager.read().getDetailReconciliationID(rowKey), valueManager.read().getDetailText(rowKey),
                    date.isNIL() ? -1 : date.getDateAsInteger(), valueManager.read().getDetailAccountCode(rowKey),
                    valueManager.read().getDetailAccountName(rowKey)));
        }
        return documents;
    }

    public Object _ln_getFieldValue(int index) {
        switch (index) {
            case 0:
                return partnerItems;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @SuppressWarnings("unchecked")
    public void _ln_setFieldValue(int index, Object value) {
        switch (index) {
            case 0:
                partnerItems = (PersistentMap) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        return FIELD_COUNT;
    }

    public String _ln_getFieldName(int index) {
        switch (index) {
            case 0:
                return "partnerItems";
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * Only index 0 is valid, and it is not swapped.
     */
    public boolean _ln_isSwappedField(int index) {
        switch (index) {
            case 0:
                return false;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    private Object readField(int index, Transaction transaction) {
        return _ln_getChangeManager(transaction).getFieldValue(this, index, transaction);
    }

    private void writeField(Object value, int index, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, index, value, transaction);
    }

    private Object readSwapField(int index, Transaction transaction) {
        return transaction.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwapField(Object value, int index, Transaction transaction) {
        transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * These two constructors only hand the framework's element to the superclass and do not set
     * partnerItems.
     */
    public ReconciliationItems(LogConstructorElement element) {
        super(element);
    }

    public ReconciliationItems(InstanceConstructorElement element) {
        super(element);
    }
}
