// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;


/** A yes/no value. */
public class BooleanValueEntry extends PartsValueEntry {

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
    Object[] parts() {
        return new Object[] {boolValue};
    }
}
