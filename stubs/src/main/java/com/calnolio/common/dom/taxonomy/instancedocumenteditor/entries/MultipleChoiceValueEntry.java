// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import java.util.List;
import java.util.Objects;
import ln.base_data.other.UUID;

/** The chosen elements of a choice. */
public class MultipleChoiceValueEntry implements InstanceDocumentValueEntry {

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
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        MultipleChoiceValueEntry that = (MultipleChoiceValueEntry) o;
        return Objects.equals(selectedListElementUUIDList, that.selectedListElementUUIDList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(selectedListElementUUIDList);
    }
}
