// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.datawrapper.data;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import ln.source.api.ScriptExecutionException;

/** The row a pipeline step fills for one input row; write hands it to the next step. */
public class OutputDataRow implements MutableInputDataRow {

    private DataRowMetaData metaData;
    private final Consumer<InputDataRow> next;
    private final Map<String, Object> values = new HashMap<>();

    public OutputDataRow(DataRowMetaData metaData, Consumer<InputDataRow> next) {
        this.metaData = metaData;
        this.next = next;
    }

    public DataRowMetaData getMetaData() {
        return metaData;
    }

    public void set(String column, Object value) {
        values.put(column, value);
    }

    @Override
    public Object get(String column) {
        return values.get(column);
    }

    public void write() throws ScriptExecutionException {
        next.accept(this);
    }

    /** Stand-in internal: a row of a table takes the table's columns when they change. */
    public void setMetaData(DataRowMetaData metaData) {
        this.metaData = metaData;
    }

    /** The same values with the same columns, as a row that hands itself on to nothing. */
    public OutputDataRow createCopy() {
        OutputDataRow copy = new OutputDataRow(metaData, row -> {
        });
        copy.values.putAll(values);
        return copy;
    }
}
