/*
 * Extends a field's per-transaction-currency value with the code and name of the account it
 * belongs to, and keeps these account details through combine. The constructor's argument order
 * differs from the parent's: dimension count comes before the account fields.
 */
package com.calnolio.lib.grouprep1_shared.container;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.Nullable;

public class ValuePerAccountPerTransactionCurrencyContainer extends ValuePerTransactionCurrencyContainer
{
    private final String accountCode;
    private final String accountName;
    private final long transactionValue;

    public ValuePerAccountPerTransactionCurrencyContainer(UUID fieldUUID, @Nullable UUID transactionCurrencyUUID, long transactionValue, UUID localCurrencyUUID, long localCurrencyValue, int dimensionCount, String accountCode, String accountName)
    {
        super(fieldUUID, transactionCurrencyUUID, transactionValue, localCurrencyUUID, localCurrencyValue, dimensionCount);
        this.accountCode = accountCode;
        this.accountName = accountName;
        this.transactionValue = transactionValue;
    }

    public String getAccountCode()
    {
        return accountCode;
    }

    public String getAccountName()
    {
        return accountName;
    }

    @Override
    public ValuePerAccountPerTransactionCurrencyContainer combine(ValuePerTransactionCurrencyContainer other)
    {
        if (!isCombineable(other))
        {
            throw new IllegalArgumentException("Can not combine other value per transaction currency container!");
        }

        return new ValuePerAccountPerTransactionCurrencyContainer(getFieldUUID(), getTransactionCurrencyUUID(), transactionValue + other.getTransactionCurrencyValue(), getLocalCurrencyUUID(), getLocalCurrencyValue() + other.getLocalCurrencyValue(), getDimensionCount(), accountCode, accountName);
    }
}
