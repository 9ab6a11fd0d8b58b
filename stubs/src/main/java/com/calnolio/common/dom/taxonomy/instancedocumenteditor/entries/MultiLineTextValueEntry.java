// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import java.util.Objects;

/** A text of several lines. */
public class MultiLineTextValueEntry implements InstanceDocumentValueEntry {

    private final String valueString;

    public MultiLineTextValueEntry(String valueString) {
        this.valueString = valueString;
    }

    public String getValueString() {
        return valueString;
    }

    @Override
    public boolean isEmpty() {
        return valueString == null || valueString.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        MultiLineTextValueEntry that = (MultiLineTextValueEntry) o;
        return Objects.equals(valueString, that.valueString);
    }

    @Override
    public int hashCode() {
        return Objects.hash(valueString);
    }
}
