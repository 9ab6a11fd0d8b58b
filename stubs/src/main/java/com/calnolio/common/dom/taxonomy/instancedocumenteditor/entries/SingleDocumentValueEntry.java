// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import java.util.List;
import java.util.Objects;

/** Values per single document. */
public class SingleDocumentValueEntry implements InstanceDocumentValueEntry {

    private final InstanceDocumentCurrency localCurrency;
    private final List<?> entryValuePerTransactionCurrencyContainerList;

    public SingleDocumentValueEntry(InstanceDocumentCurrency localCurrency, List<?> entryValuePerTransactionCurrencyContainerList) {
        this.localCurrency = localCurrency;
        this.entryValuePerTransactionCurrencyContainerList = new java.util.ArrayList<>(entryValuePerTransactionCurrencyContainerList);
    }

    public InstanceDocumentCurrency getLocalCurrency() {
        return localCurrency;
    }

    public List<?> getEntryValuePerTransactionCurrencyContainerList() {
        return entryValuePerTransactionCurrencyContainerList;
    }

    @Override
    public boolean isEmpty() {
        return entryValuePerTransactionCurrencyContainerList.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        SingleDocumentValueEntry that = (SingleDocumentValueEntry) o;
        return Objects.equals(localCurrency, that.localCurrency) && Objects.equals(entryValuePerTransactionCurrencyContainerList, that.entryValuePerTransactionCurrencyContainerList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(localCurrency, entryValuePerTransactionCurrencyContainerList);
    }
}
