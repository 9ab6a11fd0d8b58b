// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import java.util.List;

/** Values per account and shareholder. */
public class AccountWithShareholderIDValueEntry extends PartsValueEntry {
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
    Object[] parts() {
        return new Object[] {valueEntryList};
    }
}
