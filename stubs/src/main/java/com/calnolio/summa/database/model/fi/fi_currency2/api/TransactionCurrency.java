// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.database.model.fi.fi_currency2.api;

import com.calnolio.identifiable.database.model.util.usage.UsageOwner;

import ln.base_data.text.NameData;

/** A currency of the financial model. */
public interface TransactionCurrency extends UsageOwner {

    NameData getNameData();

    int getDecimalDigits();
}
