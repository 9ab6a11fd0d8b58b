// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared.etl.fsa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;

/** The value of a table variable: its rows. */
public class ScriptTableContainer implements Serializable {

    private final List<Row> rows = new ArrayList<>();

    public List<Row> getRows() {
        return rows;
    }

    /** A row: one value per column. */
    public static class Row implements Serializable {

        private final List<Data> values;

        public Row(List<Data> values) {
            this.values = values == null ? null : new ArrayList<>(values);
        }

        public List<Data> getValues() {
            return values;
        }
    }
}
