/*
 * Adds an account code and account name to a field's local-currency value, passing field, local
 * currency, value and dimension count unchanged to LocalCurrencyContainer.
 */
package com.calnolio.lib.grouprep1_shared.container;

import ln.base_data.other.UUID;

public class ValuePerAccountContainer extends LocalCurrencyContainer
{
    private final String accountCode;
    private final String accountName;

    public ValuePerAccountContainer(UUID fieldUUID, UUID localCurrencyUUID, long localCurrencyValue, String accountCode, String accountName, int dimensionCount)
    {
        super(fieldUUID, localCurrencyUUID, localCurrencyValue, dimensionCount);
        this.accountCode = accountCode;
        this.accountName = accountName;
    }

    public String getAccountCode()
    {
        return accountCode;
    }

    public String getAccountName()
    {
        return accountName;
    }
}
