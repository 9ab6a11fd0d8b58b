// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.datawrapper.data;

/** A row of values by column name. */
public interface InputDataRow {

    Object get(String column);

    /** The columns of the row; a row of a table has the table's. */
    default DataRowMetaData getMetaData() {
        return null;
    }

    /** The value as text: "" for none. */
    default String getString(String column) {
        Object value = get(column);
        return value == null || value instanceof ln.base_data.Data && ((ln.base_data.Data) value).isNIL() ? "" : value.toString();
    }

    /** The value of the column at the index of the row's columns, as text. */
    default String getString(int index) {
        return getString(getMetaData().getDataColumnList().get(index).getColumnName());
    }
}
