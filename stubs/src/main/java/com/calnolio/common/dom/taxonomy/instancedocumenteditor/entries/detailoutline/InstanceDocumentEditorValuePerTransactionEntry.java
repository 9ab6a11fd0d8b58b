// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.lisa.util.FormattedNumber;

/** A value in a transaction currency and in the local currency. */
public class InstanceDocumentEditorValuePerTransactionEntry extends PartsEntry implements com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerTransactionValueEntry.ValuePerTransactionEntry {

    private final InstanceDocumentCurrency transactionCurrency;
    private final FormattedNumber transactionCurrencyValue;
    private final FormattedNumber localCurrencyValue;

    public InstanceDocumentEditorValuePerTransactionEntry(InstanceDocumentCurrency transactionCurrency, FormattedNumber transactionCurrencyValue, FormattedNumber localCurrencyValue) {
        this.transactionCurrency = transactionCurrency;
        this.transactionCurrencyValue = transactionCurrencyValue;
        this.localCurrencyValue = localCurrencyValue;
    }

    public InstanceDocumentCurrency getTransactionCurrency() {
        return transactionCurrency;
    }

    public FormattedNumber getTransactionCurrencyValue() {
        return transactionCurrencyValue;
    }

    public FormattedNumber getLocalCurrencyValue() {
        return localCurrencyValue;
    }

    @Override
    Object[] parts() {
        return new Object[] {transactionCurrency, transactionCurrencyValue, localCurrencyValue};
    }
}
