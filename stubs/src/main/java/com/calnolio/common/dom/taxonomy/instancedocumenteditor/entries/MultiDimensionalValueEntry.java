// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorMultiDimEntry;

/** The values of a concept in a cube: one entry per combination of dimension elements. */
public class MultiDimensionalValueEntry implements InstanceDocumentValueEntry {

    private final List<InstanceDocumentEditorMultiDimEntry> entries;
    private final int localCurrencyDecimalDigits;

    public MultiDimensionalValueEntry(List<? extends InstanceDocumentEditorMultiDimEntry> entries, int localCurrencyDecimalDigits) {
        this.entries = new ArrayList<>(entries);
        this.localCurrencyDecimalDigits = localCurrencyDecimalDigits;
    }

    public List<InstanceDocumentEditorMultiDimEntry> getValueEntryList() {
        return entries;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public int getLocalCurrencyDecimalDigits() {
        return localCurrencyDecimalDigits;
    }

    /** The values of all combinations that have one. */
    public java.util.Collection<InstanceDocumentValueEntry> getAllValueEntries() {
        List<InstanceDocumentValueEntry> values = new ArrayList<>();
        entries.forEach(e -> {
            if (e.getValueEntry() != null) {
                values.add(e.getValueEntry());
            }
        });
        return values;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MultiDimensionalValueEntry && ((MultiDimensionalValueEntry) o).entries.equals(entries)
               && ((MultiDimensionalValueEntry) o).localCurrencyDecimalDigits == localCurrencyDecimalDigits;
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }
}
