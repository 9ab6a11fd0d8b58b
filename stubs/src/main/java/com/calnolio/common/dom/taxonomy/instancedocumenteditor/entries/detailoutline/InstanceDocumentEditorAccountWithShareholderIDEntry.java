// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline;

import com.calnolio.lisa.util.FormattedNumber;
import java.util.Objects;

/** The value of an account of a shareholder. */
public class InstanceDocumentEditorAccountWithShareholderIDEntry implements com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.AccountWithShareholderIDValueEntry.AccountWithShareholderIDEntry {

    private final String accountCode;
    private final String accountName;
    private final String shareholderID;
    private final FormattedNumber value;

    public InstanceDocumentEditorAccountWithShareholderIDEntry(String accountCode, String accountName, String shareholderID, FormattedNumber value) {
        this.accountCode = accountCode;
        this.accountName = accountName;
        this.shareholderID = shareholderID;
        this.value = value;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getShareholderID() {
        return shareholderID;
    }

    public FormattedNumber getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        InstanceDocumentEditorAccountWithShareholderIDEntry that = (InstanceDocumentEditorAccountWithShareholderIDEntry) o;
        return Objects.equals(accountCode, that.accountCode) && Objects.equals(accountName, that.accountName) && Objects.equals(shareholderID, that.shareholderID) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(accountCode, accountName, shareholderID, value);
    }
}
