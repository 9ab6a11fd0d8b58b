// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline;

import com.calnolio.lisa.util.FormattedNumber;

/** The value of an account. */
public class InstanceDocumentEditorValuePerAccountEntry extends PartsEntry implements com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerAccountValueEntry.ValuePerAccountEntry {

    private final String accountCode;
    private final String accountName;
    private final FormattedNumber value;

    public InstanceDocumentEditorValuePerAccountEntry(String accountCode, String accountName, FormattedNumber value) {
        this.accountCode = accountCode;
        this.accountName = accountName;
        this.value = value;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public String getAccountName() {
        return accountName;
    }

    public FormattedNumber getValue() {
        return value;
    }

    @Override
    Object[] parts() {
        return new Object[] {accountCode, accountName, value};
    }
}
