// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.datawrapper.data;

/** A row of values by column name. */
public interface InputDataRow {

    Object get(String column);
}
