// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.datawrapper.data;

/** The type of a column of a data table, by its name. */
public final class DataType {

    private final String name;

    DataType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
