// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.report;

import java.io.Serializable;

/** A table of values for display. */
public class SimpleTableReport implements Serializable {

    private final java.util.List<String> columns = new java.util.ArrayList<>();
    private final java.util.List<Row> rows = new java.util.ArrayList<>();

    public void addLeftColumn(ln.base_data.Data title) {
        columns.add(title.toString());
    }

    public Row addRow() {
        Row row = new Row();
        rows.add(row);
        return row;
    }

    public static final class Row implements Serializable {

        private final java.util.List<String> values = new java.util.ArrayList<>();

        public void addValue(Object value) {
            values.add(String.valueOf(value));
        }
    }

    /** Stand-in internal: the column titles and cell texts. */
    public String[] getColumnNames() {
        return columns.toArray(new String[0]);
    }

    public Object[][] toRows() {
        return rows.stream().map(r -> r.values.toArray()).toArray(Object[][]::new);
    }
}
