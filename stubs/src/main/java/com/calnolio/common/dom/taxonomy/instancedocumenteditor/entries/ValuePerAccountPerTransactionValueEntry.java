// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import java.util.List;
import java.util.Objects;

/** Values per account and transaction currency. */
public class ValuePerAccountPerTransactionValueEntry implements InstanceDocumentValueEntry {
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
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        ValuePerAccountPerTransactionValueEntry that = (ValuePerAccountPerTransactionValueEntry) o;
        return Objects.equals(localCurrency, that.localCurrency) && Objects.equals(valuePerAccountPerTransactionEntryList, that.valuePerAccountPerTransactionEntryList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(localCurrency, valuePerAccountPerTransactionEntryList);
    }
}
