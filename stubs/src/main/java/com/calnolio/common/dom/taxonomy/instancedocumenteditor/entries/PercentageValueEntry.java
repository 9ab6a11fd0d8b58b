// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.lisa.util.FormattedNumber;
import java.util.Objects;

/** A percentage. */
public class PercentageValueEntry implements InstanceDocumentValueEntry {

    private final FormattedNumber value;

    public PercentageValueEntry(FormattedNumber value) {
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
        PercentageValueEntry that = (PercentageValueEntry) o;
        return Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }
}
