/*
 * Holds one field's value in a transaction currency alongside its local-currency value, and lets
 * two such values be merged. isCombineable requires matching transaction and local currency UUIDs.
 * combine checks this and returns a new container with the summed amounts, leaving both inputs
 * unchanged.
 */
package com.calnolio.lib.grouprep1_shared.container;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;

import ln.base_data.other.UUID;
import ln.base_util.Util;

import org.jetbrains.annotations.Nullable;

public class ValuePerTransactionCurrencyContainer extends LocalCurrencyContainer {

    @Nullable
    private final UUID transactionCurrencyUUID;
    private final long transactionCurrencyValue;

    public ValuePerTransactionCurrencyContainer(UUID fieldUUID, @Nullable UUID transactionCurrencyUUID, long transactionCurrencyValue, UUID localCurrencyUUID, long localCurrencyValue, int dimensionCount) {
        super(fieldUUID, localCurrencyUUID, localCurrencyValue, dimensionCount);
        this.transactionCurrencyUUID = transactionCurrencyUUID;
        this.transactionCurrencyValue = transactionCurrencyValue;
    }

    @Nullable
    public UUID getTransactionCurrencyUUID() {
        return transactionCurrencyUUID;
    }

    /**
     * Returns the value only when the given currency's ID equals the stored transaction currency
     * UUID; a null or different currency yields 0.
     */
    public long getTransactionCurrencyValue(@Nullable InstanceDocumentCurrency transactionCurrency) {
        if (transactionCurrency == null || !transactionCurrency.getCurrencyID().equals(transactionCurrencyUUID)) {
            return 0;
        }

        return transactionCurrencyValue;
    }

    public long getTransactionCurrencyValue() {
        return transactionCurrencyValue;
    }

    /**
     * Checks only the transaction amount, so a container with a zero transaction value but a
     * nonzero local value reports false.
     */
    public boolean containsValue() {
        return this.transactionCurrencyValue != 0;
    }

    public boolean isCombineable(ValuePerTransactionCurrencyContainer other) {
        if (!Util.equals(getTransactionCurrencyUUID(), other.getTransactionCurrencyUUID())) {
            return false;
        }

        return Util.equals(getLocalCurrencyUUID(), other.getLocalCurrencyUUID());
    }

    /**
     * Field UUID and dimension count come from this object and are not compared. Example: 100 and
     * 50 in the same transaction currency, with local 110 and 55, give 150 and local 165. Both
     * sums are plain long additions and wrap on overflow.
     */
    public ValuePerTransactionCurrencyContainer combine(ValuePerTransactionCurrencyContainer other) {
        if (!isCombineable(other))
        {
            throw new IllegalArgumentException("Can not combine other value per transaction currency container!");
        }

        return new ValuePerTransactionCurrencyContainer(getFieldUUID(), transactionCurrencyUUID, transactionCurrencyValue + other.transactionCurrencyValue, getLocalCurrencyUUID(), getLocalCurrencyValue() + other.getLocalCurrencyValue(), getDimensionCount());
    }


}
