// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.lisa.util.FormattedNumber;

/** A number value. */
public abstract class AbstractNumberValueEntry extends PartsValueEntry {

    private final FormattedNumber value;

    protected AbstractNumberValueEntry(FormattedNumber value) {
        this.value = value;
    }

    public FormattedNumber getValue() {
        return value;
    }

    @Override
    public boolean isEmpty() {
        return value == null;
    }

    @Override
    Object[] parts() {
        return new Object[] {value};
    }
}
