// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren;

import java.io.Serializable;
import java.util.Objects;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;

/** An account row of a value: known by its unique key (code and name), with its row index (-1 for none). */
public final class AccountChildKey implements Serializable {

    private final String uniqueKey;
    private final FieldKey.AccountChildFilter filter;
    private final int rowIndex;

    public AccountChildKey(String uniqueKey, FieldKey.AccountChildFilter filter) {
        this.uniqueKey = uniqueKey;
        this.filter = filter;
        this.rowIndex = -1;
    }

    public AccountChildKey(String accountCode, String accountName, int rowIndex) {
        this.uniqueKey = (accountCode == null ? "" : accountCode) + (accountName == null || accountName.isEmpty() ? "" : " " + accountName);
        this.filter = new FieldKey.AccountChildFilter(accountCode, accountName);
        this.rowIndex = rowIndex;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public FieldKey.AccountChildFilter toFilter() {
        return filter;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AccountChildKey && ((AccountChildKey) o).uniqueKey.equals(uniqueKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uniqueKey);
    }

    @Override
    public String toString() {
        return uniqueKey;
    }
}
