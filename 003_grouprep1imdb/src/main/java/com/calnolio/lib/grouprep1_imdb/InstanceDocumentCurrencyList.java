/*
 * Copies a collection's currencies, conversion-rate map and group currency into its own containers
 * when it is built, so later changes to the collection's lists do not show here. On top of that it
 * keeps a mutable local currency, which callers set by UUID, resolved through findCurrency, or by
 * passing the object directly.
 */
package com.calnolio.lib.grouprep1_imdb;

import java.util.List;
import java.util.Map;

import ln.base_data.other.UUID;

import org.eclipse.collections.impl.list.mutable.FastList;
import org.eclipse.collections.impl.map.mutable.UnifiedMap;

/**
 * Lookup class for currencies for a given Instance Document Collection. Provides special access to the group currency.
 * <p/>
 * The lookup can be used to handle the current active currency.
 */
public class InstanceDocumentCurrencyList {
    private final List<InstanceDocumentCurrency> currencies = new FastList<>();
    private final InstanceDocumentCurrency groupCurrency;
    private final Map<InstanceDocumentCurrency, CurrencyConversionRates> currencyConversionRates = new UnifiedMap<>();

    private InstanceDocumentCurrency localCurrency;

    public InstanceDocumentCurrencyList(final InstanceDocumentCollection instanceDocumentCollection) {
        this.currencies.addAll(instanceDocumentCollection.getCurrencies());
        this.currencyConversionRates.putAll(instanceDocumentCollection.getCurrencyConversionMap());
        this.groupCurrency = instanceDocumentCollection.getGroupCurrency();
    }

    /**
     * Linear search by identifier where the first match wins. An unknown UUID throws
     * IllegalArgumentException instead of returning null, and setLocalCurrency(UUID) passes that
     * exception on.
     */
    public InstanceDocumentCurrency findCurrency(final UUID currencyUUID) {
        for (InstanceDocumentCurrency currency : currencies) {
            if (currency.getIdentifier().equals(currencyUUID)) {
                return currency;
            }
        }

        throw new IllegalArgumentException("snh - cannot find currency with unique identifier: '" + currencyUUID.encode() + "'!");
    }

    public InstanceDocumentCurrency getGroupCurrency() {
        return groupCurrency;
    }

    /**
     * Returns the internal map itself, not a copy, so the caller's changes are visible here. Its
     * keys match by the currency's full equality.
     */
    public Map<InstanceDocumentCurrency, CurrencyConversionRates> getCurrencyConversionRatesMap() {
        return currencyConversionRates;
    }

    public void setLocalCurrency(final UUID localCurrencyUUID) {
        this.localCurrency = findCurrency(localCurrencyUUID);
    }

    /**
     * Takes the currency without checking that it is in the list.
     */
    public void setLocalCurrency(final InstanceDocumentCurrency currency) {
        this.localCurrency = currency;
    }

    /**
     * Null until one of the setters has been called.
     */
    public InstanceDocumentCurrency getLocalCurrency() {
        return localCurrency;
    }
}
