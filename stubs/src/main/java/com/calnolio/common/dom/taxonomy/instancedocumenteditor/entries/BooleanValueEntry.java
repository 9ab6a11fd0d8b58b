// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import java.util.Objects;

/** A yes/no value. */
public class BooleanValueEntry implements InstanceDocumentValueEntry {

    private final Boolean boolValue;

    public BooleanValueEntry(Boolean boolValue) {
        this.boolValue = boolValue;
    }

    public Boolean getBoolValue() {
        return boolValue;
    }

    @Override
    public boolean isEmpty() {
        return boolValue == null;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        BooleanValueEntry that = (BooleanValueEntry) o;
        return Objects.equals(boolValue, that.boolValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(boolValue);
    }
}
