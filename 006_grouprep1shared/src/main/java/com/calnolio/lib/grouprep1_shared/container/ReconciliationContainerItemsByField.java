/*
 * Stores the reconciliation containers of one item in two maps keyed by field UUID, one for the
 * own side and one for the other side, and answers balance questions over them. The add methods
 * append to per-field lists, getContainers flattens the lists of a field list in field order, and
 * sum adds their transaction values in one currency after an optional filter. For a field type,
 * own values on its own fields are set against other values on the other side's fields. The signed
 * total is simply own plus other, so values of opposite sign cancel and zero means balanced.
 * Subclasses reuse isDifference, getTotalDifferenceSigned and getContainers with narrower filters.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps reconciliation values per transaction currency, as value per transaction currency
 * containers per field UUID, one map for own and one for other values. A difference in a currency
 * is the sum of the own and other transaction values in that currency.
 */
public class ReconciliationContainerItemsByField extends ReconciliationContainerItems {

    /**
     * Each list keeps insertion order and duplicates; a key exists only for a field that has
     * received at least one value.
     */
    private final Map<UUID, List<ValuePerTransactionCurrencyContainer>> ownContainers = new HashMap<>();
    /**
     * Replaced as a whole by copyOtherValuesFrom.
     */
    private final Map<UUID, List<ValuePerTransactionCurrencyContainer>> otherContainers = new HashMap<>();

    ReconciliationContainerItemsByField(AbstractReconciliationElement element, InstanceDocumentTreeDataNode node) {
        super(element, node);
    }

    /**
     * @return true if any of the currencies holds a difference
     */
    @Override
    public boolean containsDifference(AbstractReconciliationElement element, ReconciliationFieldType fieldType, List<InstanceDocumentCurrency> includeOtherFacts,
                                      boolean applyDifferenceLimit) {
        // An empty currency list returns false; otherwise the first currency with a difference
        // ends the loop.
        for (InstanceDocumentCurrency currency : includeOtherFacts) {
            if (containsDifferenceForCurrency(element, fieldType, currency, applyDifferenceLimit)) {
                return true;
            }
        }
        return false;
    }

    public boolean containsDifferenceForCurrency(AbstractReconciliationElement element, ReconciliationFieldType fieldType, @Nullable InstanceDocumentCurrency currency,
                                                 boolean applyDifferenceLimit) {
        // The filter accepts every container, so all values of the fields count, whatever their
        // document.
        return isDifference(element, fieldType, currency, container -> true, applyDifferenceLimit);
    }

    /**
     * @param currency the transaction currency, null for the values without one
     */
    public boolean containsValues(AbstractReconciliationElement element, ReconciliationFieldType fieldType, @Nullable InstanceDocumentCurrency currency) {
        // A null currency maps to a null UUID, so the check then looks for containers without a
        // transaction currency.
        UUID currencyUUID = currency == null ? null : currency.getCurrencyID();
        Predicate<ValuePerTransactionCurrencyContainer> inCurrency = container -> matchesCurrency(container.getTransactionCurrencyUUID(), currencyUUID);
        // Any matching container counts, zero values included, unlike the ToDisplayLine variants
        // below; the other side is scanned only when no own container matches.
        return getContainers(true, getOwnFields(element, fieldType)).stream().anyMatch(inCurrency)
               || getContainers(false, getOtherFields(element, fieldType)).stream().anyMatch(inCurrency);
    }

    public long getTotalDifferenceSignedForCurrency(AbstractReconciliationElement element, ReconciliationFieldType fieldType, @Nullable InstanceDocumentCurrency currency) {
        // For example, own 90000 and other -89000 give 1000; own 1000 and other -1000 give 0.
        return getTotalDifferenceSigned(element, fieldType, currency, container -> true);
    }

    @Nullable
    public FormattedNumber getTotalDifferenceForCurrency(AbstractReconciliationElement element, ReconciliationFieldType fieldType, @Nullable InstanceDocumentCurrency currency) {
        return getFormattedNumber(getTotalDifferenceSignedForCurrency(element, fieldType, currency), currency);
    }

    @Nullable
    public String getTotalDebitCreditForCurrency(AbstractReconciliationElement element, ReconciliationFieldType fieldType, @Nullable InstanceDocumentCurrency currency) {
        return InstanceDocumentEditorUtil.getDebitCreditValue(getTotalDifferenceSignedForCurrency(element, fieldType, currency));
    }

    /**
     * @return true if any element has an own non-zero value in the currency
     */
    public boolean containsOwnValuesToDisplayLine(List<ConceptElement> fieldElements, @Nullable InstanceDocumentCurrency currency) {
        // Only containers with a nonzero value in the currency count, so a zero posting does not
        // make a line show.
        return getContainers(true, fieldElements).stream().anyMatch(container -> container.getTransactionCurrencyValue(currency) != 0);
    }

    /**
     * @return true if any element has an other non-zero value in the currency
     */
    public boolean containsOtherValuesToDisplayLine(List<ConceptElement> fieldElements, @Nullable InstanceDocumentCurrency currency) {
        return getContainers(false, fieldElements).stream().anyMatch(container -> container.getTransactionCurrencyValue(currency) != 0);
    }

    /**
     * @return true if any element has an other value in the currency, zero values included
     */
    public boolean containsOtherValues(List<ConceptElement> fieldElements, @Nullable InstanceDocumentCurrency currency) {
        UUID currencyUUID = currency == null ? null : currency.getCurrencyID();
        // Matches by currency UUID rather than by value, so a container holding 0 still counts.
        return getContainers(false, fieldElements).stream().anyMatch(container -> matchesCurrency(container.getTransactionCurrencyUUID(), currencyUUID));
    }

    /**
     * @return the other values of the field in the transaction currency combined into one, null where there is none
     */
    @Nullable
    public ValuePerTransactionCurrencyContainer getOtherContainer(ConceptElement fieldElement, @Nullable UUID currencyUUID) {
        // reduce folds all matches pairwise with combine; a single match is returned as it is, and
        // no match gives null.
        return getContainers(false, List.of(fieldElement)).stream().filter(container -> matchesCurrency(container.getTransactionCurrencyUUID(), currencyUUID))
                .reduce(ValuePerTransactionCurrencyContainer::combine).orElse(null);
    }

    /**
     * computeIfAbsent creates the field's list on its first value; later values append to it.
     */
    @Override
    public void addOwnValue(ReconciliationItemContainer container) {
        // The cast throws ClassCastException for containers without a transaction currency value.
        ownContainers.computeIfAbsent(container.getFieldUUID(), uuid -> new ArrayList<>()).add((ValuePerTransactionCurrencyContainer) container);
    }

    @Override
    public void addOtherValue(ReconciliationItemContainer container) {
        // Same cast as addOwnValue, so only ValuePerTransactionCurrencyContainer instances can be
        // stored.
        otherContainers.computeIfAbsent(container.getFieldUUID(), uuid -> new ArrayList<>()).add((ValuePerTransactionCurrencyContainer) container);
    }

    @Override
    public boolean containsOwnValues(List<ConceptElement> fieldElements) {
        // True as soon as any container exists, whatever its currency or value.
        return !getContainers(true, fieldElements).isEmpty();
    }

    @Override
    public boolean containsOtherValues(List<ConceptElement> fieldElements) {
        return !getContainers(false, fieldElements).isEmpty();
    }

    /**
     * @return the sum of the own transaction values of the element in the currency
     */
    @Override
    public long getOwnLongValue(@NotNull ConceptElement element, @Nullable InstanceDocumentCurrency instanceDocumentCurrencyToCompareTo, @NotNull Name taxonomyElementPrefix) {
        // taxonomyElementPrefix plays no part here; the filter accepts all containers of the
        // element.
        return sum(getContainers(true, List.of(element)), instanceDocumentCurrencyToCompareTo, container -> true);
    }

    @Override
    public long getOtherLongValue(@NotNull ConceptElement element, @Nullable InstanceDocumentCurrency instanceDocumentCurrencyToCompareTo, @NotNull Name taxonomyElementPrefix) {
        return sum(getContainers(false, List.of(element)), instanceDocumentCurrencyToCompareTo, container -> true);
    }

    @Override
    void clearOwnValues() {
        // Only the own side is cleared; other values stay.
        ownContainers.clear();
    }

    @Override
    void clearOtherValues() {
        otherContainers.clear();
    }

    @Override
    void removeOwnValuesForField(UUID uuid) {
        // Drops the field's whole list of own values; the other side is untouched.
        ownContainers.remove(uuid);
    }

    /**
     * value must be of this class, or the cast throws ClassCastException.
     */
    @Override
    void copyOtherValuesFrom(ReconciliationContainerItems value) {
        // Clearing first ensures that fields absent in the source do not keep old values; the
        // per-field lists are then shared with value, not copied.
        otherContainers.clear();
        otherContainers.putAll(((ReconciliationContainerItemsByField) value).otherContainers);
    }

    /**
     * The own values on the own fields and the other values on the fields of the other side, in the
     * currency, of the containers that pass the filter.
     */
    boolean isDifference(AbstractReconciliationElement element, ReconciliationFieldType fieldType, @Nullable InstanceDocumentCurrency currency,
                         Predicate<ValuePerTransactionCurrencyContainer> filter, boolean applyDifferenceLimit) {
        // Own containers are read from the own fields and other containers from the other side's
        // fields; passing both totals lets the overload judge them against the limits.
        long ownTotal = sum(getContainers(true, getOwnFields(element, fieldType)), currency, filter);
        long otherTotal = sum(getContainers(false, getOtherFields(element, fieldType)), currency, filter);
        return isDifference(element, currency, ownTotal, otherTotal, applyDifferenceLimit);
    }

    long getTotalDifferenceSigned(AbstractReconciliationElement element, ReconciliationFieldType fieldType, @Nullable InstanceDocumentCurrency currency,
                                  Predicate<ValuePerTransactionCurrencyContainer> filter) {
        // The same split as isDifference, but the totals are simply added, so the sign shows which
        // side outweighs the other.
        return sum(getContainers(true, getOwnFields(element, fieldType)), currency, filter)
               + sum(getContainers(false, getOtherFields(element, fieldType)), currency, filter);
    }

    /**
     * The own or the other containers of the fields, field by field in the order they were added.
     */
    List<ValuePerTransactionCurrencyContainer> getContainers(boolean own, List<ConceptElement> fieldElements) {
        // The flag picks the map; the lists of the chosen fields are copied into a new list, so
        // callers may add to it freely.
        Map<UUID, List<ValuePerTransactionCurrencyContainer>> containers = own ? ownContainers : otherContainers;
        List<ValuePerTransactionCurrencyContainer> result = new ArrayList<>();
        for (ConceptElement element : fieldElements) {
            // A field's element ID is the map key, so a container only shows up here if its field
            // UUID equals that ID; fields without values add nothing.
            result.addAll(containers.getOrDefault(element.getElementID(), List.of()));
        }
        return result;
    }

    /**
     * The transaction values in the currency; containers in other currencies, and all of them
     * without a currency, count 0.
     */
    private static long sum(List<ValuePerTransactionCurrencyContainer> containers, @Nullable InstanceDocumentCurrency currency,
                            Predicate<ValuePerTransactionCurrencyContainer> filter) {
        // An empty list, or a filter that rejects everything, sums to 0.
        return containers.stream().filter(filter).mapToLong(container -> container.getTransactionCurrencyValue(currency)).sum();
    }
}
