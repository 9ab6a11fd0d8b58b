// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import java.util.List;
import java.util.Objects;

/** Single items with percentages. */
public class SingleItemPercentageValueEntry implements InstanceDocumentValueEntry {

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
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        SingleItemPercentageValueEntry that = (SingleItemPercentageValueEntry) o;
        return Objects.equals(valueEntryList, that.valueEntryList) && Objects.equals(decimals, that.decimals);
    }

    @Override
    public int hashCode() {
        return Objects.hash(valueEntryList, decimals);
    }
}
