// Stand-in for the host platform: only what this project calls.
package ln.base_data.other;

import ln.base_data.DataType;

/** A data type as a user configures it. */
public final class UserDefinedDataType {

    private final DataType<?> dataType;

    private UserDefinedDataType(DataType<?> dataType) {
        this.dataType = dataType;
    }

    public static UserDefinedDataType valueOf(DataType<?> dataType) {
        return new UserDefinedDataType(dataType);
    }

    public DataType<?> getDataType() {
        return dataType;
    }
}
