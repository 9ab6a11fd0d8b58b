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
}
