// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import java.util.List;

/** Single items with percentages. */
public class SingleItemPercentageValueEntry extends PartsValueEntry {

    private final List<?> valueEntryList;
    private final Integer decimals;

    public SingleItemPercentageValueEntry(List<?> valueEntryList, Integer decimals) {
        this.valueEntryList = new java.util.ArrayList<>(valueEntryList);
        this.decimals = decimals;
    }

    public List<?> getValueEntryList() {
        return valueEntryList;
    }

    public Integer getDecimals() {
        return decimals;
    }

    @Override
    public boolean isEmpty() {
        return valueEntryList.isEmpty();
    }

    @Override
    Object[] parts() {
        return new Object[] {valueEntryList, decimals};
    }
}
