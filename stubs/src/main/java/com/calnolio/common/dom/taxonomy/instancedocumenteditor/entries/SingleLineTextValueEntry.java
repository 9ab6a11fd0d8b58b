// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import java.util.Objects;

/** A line of text. */
public class SingleLineTextValueEntry implements InstanceDocumentValueEntry {

    private final String valueString;

    public SingleLineTextValueEntry(String valueString) {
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
        SingleLineTextValueEntry that = (SingleLineTextValueEntry) o;
        return Objects.equals(valueString, that.valueString);
    }

    @Override
    public int hashCode() {
        return Objects.hash(valueString);
    }
}
