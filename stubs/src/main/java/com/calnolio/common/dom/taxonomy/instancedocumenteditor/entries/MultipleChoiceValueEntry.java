// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import java.util.List;
import ln.base_data.other.UUID;

/** The chosen elements of a choice. */
public class MultipleChoiceValueEntry extends PartsValueEntry {

    private final List<UUID> selectedListElementUUIDList;

    public MultipleChoiceValueEntry(List<? extends UUID> selectedListElementUUIDList) {
        this.selectedListElementUUIDList = new java.util.ArrayList<>(selectedListElementUUIDList);
    }

    public List<UUID> getSelectedListElementUUIDList() {
        return selectedListElementUUIDList;
    }

    @Override
    public boolean isEmpty() {
        return selectedListElementUUIDList.isEmpty();
    }

    @Override
    Object[] parts() {
        return new Object[] {selectedListElementUUIDList};
    }
}
