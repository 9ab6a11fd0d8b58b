// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import java.util.List;

/** Single items: texts with values. */
public class SingleItemValueEntry extends PartsValueEntry {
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
    Object[] parts() {
        return new Object[] {valueEntryList};
    }
}
