// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;


/** A line of text. */
public class SingleLineTextValueEntry extends PartsValueEntry {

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
    Object[] parts() {
        return new Object[] {valueString};
    }
}
