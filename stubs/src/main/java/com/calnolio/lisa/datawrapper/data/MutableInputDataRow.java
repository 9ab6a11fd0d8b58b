// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.datawrapper.data;

/** A row whose values may be set. */
public interface MutableInputDataRow extends InputDataRow {

    void set(String column, Object value);
}
