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

    private java.util.List<DataColumn> dataColumnList;

    /** The columns in order; changes to the list change the columns. */
    public java.util.List<DataColumn> getDataColumnList() {
        if (dataColumnList == null) {
            dataColumnList = new java.util.ArrayList<>();
            columns.getColumnList().forEach(c -> dataColumnList.add(new DataColumn(c.getName(), c.getDataType())));
        }
        return dataColumnList;
    }

    public void addDataColumn(String name, ln.base_data.other.UserDefinedDataType type) {
        getDataColumnList().add(new DataColumn(name, StaticDataTypeBuilder.getStaticDataTypeBuilder(type.getDataType())));
    }

    public boolean containsColumnNameInsecure(String name) {
        return getDataColumnList().stream().anyMatch(c -> c.getColumnName().equals(name));
    }

    public DataRowMetaData createCopy() {
        DataRowMetaData copy = new DataRowMetaData(columns);
        copy.dataColumnList = new java.util.ArrayList<>(getDataColumnList());
        return copy;
    }
}
