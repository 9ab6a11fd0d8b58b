// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.datawrapper.data;

/** The column types of data tables. */
public final class DataTypes {

    public static final DataType VARCHAR_UNLIMITED = new DataType("VARCHAR");
    public static final DataType BOOLEAN = new DataType("BOOLEAN");

    private DataTypes() {
    }
}
