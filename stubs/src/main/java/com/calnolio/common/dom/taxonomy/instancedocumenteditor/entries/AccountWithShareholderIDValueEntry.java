// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import java.util.List;
import java.util.Objects;

/** Values per account and shareholder. */
public class AccountWithShareholderIDValueEntry implements InstanceDocumentValueEntry {
    /** The value of one account of a shareholder. */
    public interface AccountWithShareholderIDEntry extends java.io.Serializable {
    }


    private final List<AccountWithShareholderIDEntry> valueEntryList;

    public AccountWithShareholderIDValueEntry(List<? extends AccountWithShareholderIDEntry> valueEntryList) {
        this.valueEntryList = new java.util.ArrayList<>(valueEntryList);
    }

    public List<AccountWithShareholderIDEntry> getValueEntryList() {
        return valueEntryList;
    }

    @Override
    public boolean isEmpty() {
        return valueEntryList.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        AccountWithShareholderIDValueEntry that = (AccountWithShareholderIDValueEntry) o;
        return Objects.equals(valueEntryList, that.valueEntryList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(valueEntryList);
    }
}
