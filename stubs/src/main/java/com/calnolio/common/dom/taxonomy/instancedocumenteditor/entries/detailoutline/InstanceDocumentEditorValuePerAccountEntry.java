// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline;

import com.calnolio.lisa.util.FormattedNumber;
import java.util.Objects;

/** The value of an account. */
public class InstanceDocumentEditorValuePerAccountEntry implements com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerAccountValueEntry.ValuePerAccountEntry {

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
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        InstanceDocumentEditorValuePerAccountEntry that = (InstanceDocumentEditorValuePerAccountEntry) o;
        return Objects.equals(accountCode, that.accountCode) && Objects.equals(accountName, that.accountName) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(accountCode, accountName, value);
    }
}
