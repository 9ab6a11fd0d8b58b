// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.datawrapper.data;

import java.util.ArrayList;

/** Rows that a script collected, with their columns. */
public class ScriptTable extends ArrayList<MutableInputDataRow> {

    private DataRowMetaData metaData;

    public void setMetaData(DataRowMetaData metaData) {
        this.metaData = metaData;
        forEach(row -> bind(row));
    }

    /** The columns; none before they are set. */
    public DataRowMetaData getMetaData() {
        if (metaData == null) {
            metaData = new DataRowMetaData(new com.calnolio.common.dom.script.elements.ColumnMetaData(java.util.List.of()));
        }
        return metaData;
    }

    /** A row that is no table's own is copied in by the table's columns. */
    public boolean add(InputDataRow row) {
        if (row instanceof MutableInputDataRow) {
            return add((MutableInputDataRow) row);
        }
        OutputDataRow copy = new OutputDataRow(getMetaData(), r -> {
        });
        getMetaData().getDataColumnList().forEach(c -> copy.set(c.getColumnName(), row.get(c.getColumnName())));
        return add(copy);
    }

    public java.util.List<MutableInputDataRow> getRowList() {
        return this;
    }

    public int getRowCount() {
        return size();
    }

    /** The same rows as new rows, with a copy of the columns. */
    public ScriptTable createCopy() {
        ScriptTable copy = new ScriptTable();
        copy.metaData = getMetaData().createCopy();
        forEach(row -> copy.add(((OutputDataRow) row).createCopy()));
        copy.forEach(copy::bind);
        return copy;
    }

    private void bind(MutableInputDataRow row) {
        if (row instanceof OutputDataRow) {
            ((OutputDataRow) row).setMetaData(metaData);
        }
    }
}
