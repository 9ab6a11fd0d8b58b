// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

/** The data of an instance document. */
public class InstanceDocumentDataContainer {

    /** A key whose value refers to the value of another key. */
    public static class ReferencingFieldKey extends FieldKey {

        private final FieldKey origin;

        public ReferencingFieldKey(FieldKey key, FieldKey origin) {
            super(key.getConceptElementUUID(), key.getDimensionKey(), key.getRowIndex());
            this.origin = origin;
        }

        public FieldKey getOrigin() {
            return origin;
        }
    }

    private final java.util.Map<ln.base_data.other.UUID, com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry> valueEntryMap;
    private final java.util.Map<ln.base_data.other.UUID, java.util.List<com.calnolio.common.dom.taxonomy.elements.table.TaxonomyTableValueRow>> tableValueEntryMap;
    private final java.util.Map<FieldKey, com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentComment> comments;

    public InstanceDocumentDataContainer(java.util.Map<ln.base_data.other.UUID, com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry> valueEntryMap,
                                         java.util.Map<ln.base_data.other.UUID, java.util.List<com.calnolio.common.dom.taxonomy.elements.table.TaxonomyTableValueRow>> tableValueEntryMap,
                                         java.util.Map<FieldKey, com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentComment> comments) {
        this.valueEntryMap = valueEntryMap;
        this.tableValueEntryMap = tableValueEntryMap;
        this.comments = comments;
    }

    public java.util.Map<ln.base_data.other.UUID, com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry> getValueEntryMapForPersistence() {
        return valueEntryMap;
    }

    public java.util.Map<ln.base_data.other.UUID, java.util.List<com.calnolio.common.dom.taxonomy.elements.table.TaxonomyTableValueRow>> getTableValueEntryMapForPersistence() {
        return tableValueEntryMap;
    }

    public java.util.Map<FieldKey, com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentComment> getCommentsForPersistence() {
        return comments;
    }
}
