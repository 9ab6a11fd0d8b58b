// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.lisa.util.FormattedNumber;
import java.util.Objects;

/** A number value. */
public abstract class AbstractNumberValueEntry implements InstanceDocumentValueEntry {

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
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        AbstractNumberValueEntry that = (AbstractNumberValueEntry) o;
        return Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }
}
