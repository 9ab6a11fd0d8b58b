package com.calnolio.lib.grouprep1_shared.container;

import ln.base_data.other.UUID;

/**
 * This class is used from Instance Document Editor for Reconciliation purpose.
 * If the concept element has no detail outline, this container is used to represent the Instance Document Field
 */
public class LocalCurrencyContainer implements ReconciliationItemContainer {

    private final UUID localCurrencyUUID;

    private final long localCurrencyValue;

    private final UUID fieldUUID;

    private final int dimensionCount;

    /**
     * The parameter order differs from the field order: field UUID, local currency UUID, value,
     * dimension count. Callers must pass them in this order.
     */
    public LocalCurrencyContainer(final UUID fieldUUID, final UUID localCurrencyUUID, final long localCurrencyValue, final int dimensionCount) {
        this.fieldUUID = fieldUUID;
        this.localCurrencyUUID = localCurrencyUUID;
        this.localCurrencyValue = localCurrencyValue;
        this.dimensionCount = dimensionCount;
    }

    public UUID getLocalCurrencyUUID() {
        return localCurrencyUUID;
    }

    public long getLocalCurrencyValue() {
        return localCurrencyValue;
    }

    /**
     * Package-private, so only code in this package reads the dimension count.
     */
    int getDimensionCount() {
        return dimensionCount;
    }

    @Override
    public UUID getFieldUUID() {
        return fieldUUID;
    }
}
