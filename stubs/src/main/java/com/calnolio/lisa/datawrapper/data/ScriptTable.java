// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.datawrapper.data;

import java.util.ArrayList;

/** Rows that a script collected, with their columns. */
public class ScriptTable extends ArrayList<InputDataRow> {

    private DataRowMetaData metaData;

    public void setMetaData(DataRowMetaData metaData) {
        this.metaData = metaData;
    }
}
