// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import java.util.List;

/** Values per transaction currency. */
public class ValuePerTransactionValueEntry extends PartsValueEntry {
    /** A value in one transaction currency. */
    public interface ValuePerTransactionEntry extends java.io.Serializable {
    }


    private final List<ValuePerTransactionEntry> valuePerTransactionEntryList;

    public ValuePerTransactionValueEntry(List<? extends ValuePerTransactionEntry> valuePerTransactionEntryList) {
        this.valuePerTransactionEntryList = new java.util.ArrayList<>(valuePerTransactionEntryList);
    }

    public List<ValuePerTransactionEntry> getValuePerTransactionEntryList() {
        return valuePerTransactionEntryList;
    }

    @Override
    public boolean isEmpty() {
        return valuePerTransactionEntryList.isEmpty();
    }

    @Override
    Object[] parts() {
        return new Object[] {valuePerTransactionEntryList};
    }
}
