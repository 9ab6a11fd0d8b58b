// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;


/** The chosen element of a choice. */
public class SingleChoiceValueEntry extends PartsValueEntry {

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
    Object[] parts() {
        return new Object[] {selectedElementUUIDString};
    }
}
