// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.lisa.util.FormattedNumber;
import java.util.Objects;

/** The value of an account in a transaction currency. */
public class InstanceDocumentEditorValuePerAccountPerTransactionEntry extends InstanceDocumentEditorValuePerTransactionEntry implements com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerAccountPerTransactionValueEntry.ValuePerAccountPerTransactionEntry {

    private final String accountCode;
    private final String accountName;

    public InstanceDocumentEditorValuePerAccountPerTransactionEntry(InstanceDocumentCurrency transactionCurrency, FormattedNumber transactionCurrencyValue, FormattedNumber localCurrencyValue, String accountCode, String accountName) {
        super(transactionCurrency, transactionCurrencyValue, localCurrencyValue);
        this.accountCode = accountCode;
        this.accountName = accountName;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public String getAccountName() {
        return accountName;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        InstanceDocumentEditorValuePerAccountPerTransactionEntry that = (InstanceDocumentEditorValuePerAccountPerTransactionEntry) o;
        return super.equals(o) && Objects.equals(accountCode, that.accountCode) && Objects.equals(accountName, that.accountName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), accountCode, accountName);
    }
}
