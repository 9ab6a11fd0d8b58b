// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.elements;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;

/** The columns of a pipeline step's rows. */
public class ColumnMetaData implements Serializable {

    private final ColumnList columns = new ColumnList();

    public ColumnMetaData(List<ColumnConfiguration> columns) {
        this.columns.addAll(columns);
    }

    public boolean containsColumn(String name) {
        return columns.stream().anyMatch(column -> column.getName().equals(name));
    }

    public ColumnList getColumnList() {
        return columns;
    }

    public static class ColumnList extends ArrayList<ColumnConfiguration> {
    }
}
