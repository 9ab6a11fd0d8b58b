/*
 * Answers reconciliation questions one document at a time, reusing the per-field store it
 * inherits. Every query first narrows the stored containers to SingleDocumentContainer instances
 * with one document ID, and optionally one transaction currency, before summing or testing them.
 * getAllDocuments gathers the IDs from the own containers on the own fields and the other
 * containers on the other side's fields. containsDifference then checks every document in every
 * currency, so a surplus in one document and a shortfall in another never cancel. The signed
 * total, formatted total and debit/credit getters all come from the same filtered sum, so they
 * agree for a given document and currency.
 */
package com.calnolio.lib.grouprep1_shared.container;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationFieldType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps reconciliation values per single document: the values of the single document containers
 * are compared per document ID and transaction currency, so each document must balance on its own.
 */
public class ReconciliationContainerItemsByDocument extends ReconciliationContainerItemsByField {

    /**
     * Package-private; the test gets instances through ReconciliationContainer.getOrCreateItem for
     * elements of the SINGLE_DOCUMENT detail type.
     */
    ReconciliationContainerItemsByDocument(AbstractReconciliationElement element, InstanceDocumentTreeDataNode node) {
        super(element, node);
    }

    /**
     * @return true if any document holds a difference in any of the currencies
     */
    @Override
    public boolean containsDifference(AbstractReconciliationElement element, ReconciliationFieldType fieldType, List<InstanceDocumentCurrency> includeOtherFacts,
                                      boolean applyDifferenceLimit) {
        // IDs are collected without the differences-only filter, because each currency is checked
        // below anyway; the first document and currency pair with a difference ends the search.
        for (Name documentID : getAllDocuments(element, fieldType, includeOtherFacts, false)) {
            // An empty currency list returns false even when documents hold values.
            for (InstanceDocumentCurrency currency : includeOtherFacts) {
                if (containsDifferenceForCurrencyAndID(element, fieldType, currency, documentID, applyDifferenceLimit)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The IDs of the documents with own values on the own fields or other values on the fields of
     * the other side, in the order they were added; with showDifferencesOnly only those with a
     * difference in one of the currencies.
     */
    public List<Name> getAllDocuments(AbstractReconciliationElement element, ReconciliationFieldType fieldType, List<InstanceDocumentCurrency> currencies,
                                      boolean showDifferencesOnly) {
        // The LinkedHashSet drops IDs that repeat across fields or sides and keeps first-seen
        // order; for example, own A, own B and then other A give [A, B].
        Set<Name> documentIDs = new LinkedHashSet<>();
        // getContainers builds a new list on each call, so adding the other side's containers
        // leaves the stored maps untouched.
        List<ValuePerTransactionCurrencyContainer> containers = getContainers(true, getOwnFields(element, fieldType));
        containers.addAll(getContainers(false, getOtherFields(element, fieldType)));
        for (ValuePerTransactionCurrencyContainer container : containers) {
            // Containers of other types carry no document ID and are skipped.
            if (container instanceof SingleDocumentContainer) {
                documentIDs.add(((SingleDocumentContainer) container).getDocumentID());
            }
        }

        List<Name> result = new ArrayList<>();
        for (Name documentID : documentIDs) {
            // The differences-only filter always applies the difference limit, whatever a caller
            // of containsDifference passes.
            if (!showDifferencesOnly || currencies.stream().anyMatch(currency -> containsDifferenceForCurrencyAndID(element, fieldType, currency, documentID, true))) {
                result.add(documentID);
            }
        }
        return result;
    }

    public boolean containsDifferenceForCurrencyAndID(AbstractReconciliationElement element, ReconciliationFieldType fieldType,
                                                      @Nullable InstanceDocumentCurrency currency, Name documentID, boolean applyDifferenceLimit) {
        // ofDocument keeps the document's containers in every currency; the currency is applied
        // inside the summing, where containers in another currency count 0.
        return isDifference(element, fieldType, currency, ofDocument(documentID), applyDifferenceLimit);
    }

    /**
     * @param currencyUUID the transaction currency, null for the values without one
     */
    public boolean containsValues(AbstractReconciliationElement element, ReconciliationFieldType fieldType, @Nullable UUID currencyUUID, Name documentID) {
        // The currency is matched by UUID, so null selects only containers without a transaction
        // currency; for a document posted only in EUR, null gives false.
        Predicate<ValuePerTransactionCurrencyContainer> filter = ofDocumentInCurrency(documentID, currencyUUID);
        // The other side is scanned only when no own container matches.
        return getContainers(true, getOwnFields(element, fieldType)).stream().anyMatch(filter)
               || getContainers(false, getOtherFields(element, fieldType)).stream().anyMatch(filter);
    }

    /**
     * For example, own 10000 and other -9500 on one document give 500.
     */
    public long getTotalDifferenceSignedForCurrency(AbstractReconciliationElement element, ReconciliationFieldType fieldType,
                                                    @Nullable InstanceDocumentCurrency currency, Name documentID) {
        return getTotalDifferenceSigned(element, fieldType, currency, ofDocument(documentID));
    }

    @Nullable
    public FormattedNumber getTotalDifferenceForCurrencyAndID(AbstractReconciliationElement element, ReconciliationFieldType fieldType,
                                                              @Nullable InstanceDocumentCurrency currency, Name documentID) {
        // The signed total is formatted in the given currency.
        return getFormattedNumber(getTotalDifferenceSignedForCurrency(element, fieldType, currency, documentID), currency);
    }

    @Nullable
    public String getTotalDebitCreditForCurrency(AbstractReconciliationElement element, ReconciliationFieldType fieldType,
                                                 @Nullable InstanceDocumentCurrency currency, Name documentID) {
        // The sign of the same signed total decides the debit/credit string.
        return InstanceDocumentEditorUtil.getDebitCreditValue(getTotalDifferenceSignedForCurrency(element, fieldType, currency, documentID));
    }

    /**
     * @return true if any element has an other value of the document in the currency, zero values
     * included
     */
    public boolean containsOtherValuesForCurrency(List<ConceptElement> fieldElements, Name documentID, @Nullable UUID currencyUUID) {
        // The caller passes the field elements directly, so the field type plays no part in which
        // fields are searched.
        return getContainers(false, fieldElements).stream().anyMatch(ofDocumentInCurrency(documentID, currencyUUID));
    }

    /**
     * @return the first other value of the field for the document in the currency, null where there is none
     */
    @Nullable
    public SingleDocumentContainer getOtherContainer(ConceptElement fieldElement, Name documentID, @Nullable UUID currencyUUID) {
        // The cast holds because ofDocument passes only SingleDocumentContainer instances; unlike
        // the per-field version, matches are not combined, and only the first in insertion order
        // is returned.
        return (SingleDocumentContainer) getContainers(false, List.of(fieldElement)).stream()
                .filter(ofDocumentInCurrency(documentID, currencyUUID)).findFirst().orElse(null);
    }

    private static Predicate<ValuePerTransactionCurrencyContainer> ofDocumentInCurrency(Name documentID, @Nullable UUID currencyUUID) {
        // The document check runs first, so matchesCurrency only sees containers of that document.
        return ofDocument(documentID).and(container -> matchesCurrency(container.getTransactionCurrencyUUID(), currencyUUID));
    }

    private static Predicate<ValuePerTransactionCurrencyContainer> ofDocument(Name documentID) {
        // The instanceof test comes before the cast, so containers of other types yield false
        // instead of throwing.
        return container -> container instanceof SingleDocumentContainer && ((SingleDocumentContainer) container).getDocumentID().equals(documentID);
    }
}
