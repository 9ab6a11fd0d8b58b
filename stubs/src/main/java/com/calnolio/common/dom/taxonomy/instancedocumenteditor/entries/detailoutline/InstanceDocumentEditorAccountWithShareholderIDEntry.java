// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline;

import com.calnolio.lisa.util.FormattedNumber;

/** The value of an account of a shareholder. */
public class InstanceDocumentEditorAccountWithShareholderIDEntry extends PartsEntry implements com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.AccountWithShareholderIDValueEntry.AccountWithShareholderIDEntry {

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
    Object[] parts() {
        return new Object[] {accountCode, accountName, shareholderID, value};
    }
}
