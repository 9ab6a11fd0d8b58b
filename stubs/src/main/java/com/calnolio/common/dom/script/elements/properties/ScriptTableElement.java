// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.elements.properties;

import java.util.List;

import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.ScriptElement;

/** A table variable of a script: its columns. */
public class ScriptTableElement extends ScriptElement {

    private final ColumnMetaData columnMetaData;

    public ScriptTableElement(List<ColumnConfiguration> columns) {
        this.columnMetaData = new ColumnMetaData(columns);
    }

    /** A table without columns yet, as the DOM editor adds one. */
    public ScriptTableElement() {
        this(List.of());
    }

    public ColumnMetaData getColumnMetaData() {
        return columnMetaData;
    }
}
