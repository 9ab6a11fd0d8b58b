// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline;

import java.io.Serializable;
import java.util.List;

import ln.base_data.other.UUID;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;

/** The value at one combination of dimension elements. */
public class InstanceDocumentEditorMultiDimEntry implements Serializable {

    private final List<UUID> dimensionKey;
    private final InstanceDocumentValueEntry valueEntry;

    public InstanceDocumentEditorMultiDimEntry(List<UUID> dimensionKey, InstanceDocumentValueEntry valueEntry) {
        this.dimensionKey = dimensionKey;
        this.valueEntry = valueEntry;
    }

    public List<UUID> getDimensionKey() {
        return dimensionKey;
    }

    public InstanceDocumentValueEntry getValueEntry() {
        return valueEntry;
    }

    /** The element of the dimension at the index, null where there is none. */
    public UUID getDimensionElementElementID(int index) {
        return dimensionKey.get(index);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof InstanceDocumentEditorMultiDimEntry && ((InstanceDocumentEditorMultiDimEntry) o).dimensionKey.equals(dimensionKey)
               && java.util.Objects.equals(((InstanceDocumentEditorMultiDimEntry) o).valueEntry, valueEntry);
    }

    @Override
    public int hashCode() {
        return dimensionKey.hashCode();
    }
}
