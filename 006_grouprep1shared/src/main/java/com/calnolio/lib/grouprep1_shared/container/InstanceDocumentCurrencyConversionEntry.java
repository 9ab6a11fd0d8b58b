/*
 * Pairs a currency container with two rates, an instant rate and a duration rate, plus a flag that
 * says whether this entry is the group currency entry. Only the two rates can change after
 * construction, through their setters.
 */
package com.calnolio.lib.grouprep1_shared.container;

import java.io.Serializable;

public class InstanceDocumentCurrencyConversionEntry implements Serializable {
    /**
     * the currency
     */
    private InstanceDocumentCollectionCurrencyContainer currency;

    /**
     * <code>true</code> if this entry is the group currency entry
     */
    private final boolean groupCurrencyEntry;

    /**
     * Kept apart from durationRate. Each rate has its own getter and setter, and neither is
     * derived from the other here.
     */
    private double instantRate;

    private double durationRate;

    public InstanceDocumentCurrencyConversionEntry(InstanceDocumentCollectionCurrencyContainer currency, final boolean groupCurrencyEntry, double instantRate,
                                                   double durationRate) {
        this.currency = currency;
        this.groupCurrencyEntry = groupCurrencyEntry;
        this.instantRate = instantRate;
        this.durationRate = durationRate;
    }

    public InstanceDocumentCollectionCurrencyContainer getCurrency() {
        return currency;
    }

    public boolean isGroupCurrencyEntry() {
        return groupCurrencyEntry;
    }

    public double getInstantRate() {
        return instantRate;
    }

    public double getDurationRate() {
        return durationRate;
    }

    public void setInstantRate(double instantRate) {
        this.instantRate = instantRate;
    }

    public void setDurationRate(double durationRate) {
        this.durationRate = durationRate;
    }
}
