// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import java.util.List;

/** Values per account and transaction currency. */
public class ValuePerAccountPerTransactionValueEntry extends PartsValueEntry {
    /** A value of one account in one transaction currency. */
    public interface ValuePerAccountPerTransactionEntry extends java.io.Serializable {
    }


    private final InstanceDocumentCurrency localCurrency;
    private final List<ValuePerAccountPerTransactionEntry> valuePerAccountPerTransactionEntryList;

    public ValuePerAccountPerTransactionValueEntry(InstanceDocumentCurrency localCurrency, List<? extends ValuePerAccountPerTransactionEntry> valuePerAccountPerTransactionEntryList) {
        this.localCurrency = localCurrency;
        this.valuePerAccountPerTransactionEntryList = new java.util.ArrayList<>(valuePerAccountPerTransactionEntryList);
    }

    public InstanceDocumentCurrency getLocalCurrency() {
        return localCurrency;
    }

    public List<ValuePerAccountPerTransactionEntry> getValuePerAccountPerTransactionEntryList() {
        return valuePerAccountPerTransactionEntryList;
    }

    @Override
    public boolean isEmpty() {
        return valuePerAccountPerTransactionEntryList.isEmpty();
    }

    @Override
    Object[] parts() {
        return new Object[] {localCurrency, valuePerAccountPerTransactionEntryList};
    }
}
