// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import java.util.List;

/** Values per single document. */
public class SingleDocumentValueEntry extends PartsValueEntry {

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
    Object[] parts() {
        return new Object[] {localCurrency, entryValuePerTransactionCurrencyContainerList};
    }
}
