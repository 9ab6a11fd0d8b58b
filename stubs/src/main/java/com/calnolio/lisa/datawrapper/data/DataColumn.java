// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.datawrapper.data;

import java.util.Objects;

import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;

import ln.base_data.text.Identifier;

/** A column of a row: its name and type; columns of the same name are the same column. */
public class DataColumn {

    private final String columnName;
    private final StaticDataTypeBuilder dataType;

    public DataColumn(String columnName, StaticDataTypeBuilder dataType) {
        this.columnName = columnName;
        this.dataType = dataType;
    }

    public String getColumnName() {
        return columnName;
    }

    public Identifier getIdentifier() {
        return Identifier.valueOf(columnName);
    }

    public StaticDataTypeBuilder getDataType() {
        return dataType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataColumn && Objects.equals(((DataColumn) o).columnName, columnName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(columnName);
    }
}
