// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.api;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.util.usage.UsageOwner;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.summa.database.model.fi.fi_currency2.api.TransactionCurrency;

import ln.base_data.text.NameData;

/** An accounting area of the financial model (a module this project does not contain). */
public interface AccountingArea extends Identifiable, UsageOwner {

    NameData getNameData();

    CurrencySupport getCurrencySupport();

    /** The financial area node the accounting area belongs to. */
    Node getFinancialArea();

    /** The currencies of an accounting area. */
    interface CurrencySupport {
        TransactionCurrency getDefaultTransactionCurrency();
    }
}
