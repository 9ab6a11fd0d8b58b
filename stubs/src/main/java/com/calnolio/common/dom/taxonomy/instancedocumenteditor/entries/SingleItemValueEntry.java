// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import java.util.List;
import java.util.Objects;

/** Single items: texts with values. */
public class SingleItemValueEntry implements InstanceDocumentValueEntry {
    /** One single item. */
    public interface SingleItemEntry extends java.io.Serializable {
    }


    private final List<SingleItemEntry> valueEntryList;

    public SingleItemValueEntry(List<? extends SingleItemEntry> valueEntryList) {
        this.valueEntryList = new java.util.ArrayList<>(valueEntryList);
    }

    public List<SingleItemEntry> getValueEntryList() {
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
        SingleItemValueEntry that = (SingleItemValueEntry) o;
        return Objects.equals(valueEntryList, that.valueEntryList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(valueEntryList);
    }
}
