// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.lisa.util.FormattedNumber;
import java.util.Objects;
import ln.base_data.text.Name;
import ln.base_data.time.point.Date;

/** A single document: its values, ID, date, text and account. */
public class InstanceDocumentEditorSingleDocumentEntry extends InstanceDocumentEditorValuePerTransactionEntry {

    private final Name documentID;
    private final Date documentDate;
    private final String text;
    private final String accountCode;
    private final String accountName;

    public InstanceDocumentEditorSingleDocumentEntry(InstanceDocumentCurrency transactionCurrency, FormattedNumber transactionCurrencyValue, FormattedNumber localCurrencyValue, Name documentID, Date documentDate, String text, String accountCode, String accountName) {
        super(transactionCurrency, transactionCurrencyValue, localCurrencyValue);
        this.documentID = documentID;
        this.documentDate = documentDate;
        this.text = text;
        this.accountCode = accountCode;
        this.accountName = accountName;
    }

    public Name getDocumentID() {
        return documentID;
    }

    public Date getDocumentDate() {
        return documentDate;
    }

    public String getText() {
        return text;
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
        InstanceDocumentEditorSingleDocumentEntry that = (InstanceDocumentEditorSingleDocumentEntry) o;
        return super.equals(o) && Objects.equals(documentID, that.documentID) && Objects.equals(documentDate, that.documentDate) && Objects.equals(text, that.text) && Objects.equals(accountCode, that.accountCode) && Objects.equals(accountName, that.accountName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), documentID, documentDate, text, accountCode, accountName);
    }
}
