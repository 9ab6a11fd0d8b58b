// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements.table;

import java.io.Serializable;

/** A row of values of a table. */
public class TaxonomyTableValueRow implements Serializable {

    private final java.util.Map<String, com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry> values = new java.util.LinkedHashMap<>();

    public TaxonomyTableValueRow() {
    }

    /** The row's values by column identifier. */
    public TaxonomyTableValueRow(java.util.Map<String, ? extends com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry> values) {
        this.values.putAll(values);
    }

    public java.util.Map<String, com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry> getValues() {
        return values;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TaxonomyTableValueRow && ((TaxonomyTableValueRow) o).values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
