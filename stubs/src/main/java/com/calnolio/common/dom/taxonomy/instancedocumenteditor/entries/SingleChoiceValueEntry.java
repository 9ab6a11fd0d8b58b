// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import java.util.Objects;

/** The chosen element of a choice. */
public class SingleChoiceValueEntry implements InstanceDocumentValueEntry {

    private final String selectedElementUUIDString;

    public SingleChoiceValueEntry(String selectedElementUUIDString) {
        this.selectedElementUUIDString = selectedElementUUIDString;
    }

    public String getSelectedElementUUIDString() {
        return selectedElementUUIDString;
    }

    @Override
    public boolean isEmpty() {
        return selectedElementUUIDString == null;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        SingleChoiceValueEntry that = (SingleChoiceValueEntry) o;
        return Objects.equals(selectedElementUUIDString, that.selectedElementUUIDString);
    }

    @Override
    public int hashCode() {
        return Objects.hash(selectedElementUUIDString);
    }
}
