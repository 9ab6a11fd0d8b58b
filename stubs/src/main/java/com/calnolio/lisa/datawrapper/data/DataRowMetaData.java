// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.datawrapper.data;

import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;

/** The columns of the rows that a pipeline step reads or writes. */
public class DataRowMetaData {

    private final ColumnMetaData columns;

    public DataRowMetaData(ColumnMetaData columns) {
        this.columns = columns;
    }

    public StaticDataTypeBuilder getDataType(String column) {
        for (ColumnConfiguration configuration : columns.getColumnList()) {
            if (configuration.getName().equals(column)) {
                return configuration.getDataType();
            }
        }
        throw new IllegalArgumentException("No column " + column);
    }
}
