// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.elements;

import java.io.Serializable;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_encode.DecodingException;

/** The fixed data type of a column; accept turns a value into data of that type. */
public final class StaticDataTypeBuilder implements Serializable {

    private final DataType<? extends Data> type;

    private StaticDataTypeBuilder(DataType<? extends Data> type) {
        this.type = type;
    }

    public static StaticDataTypeBuilder getStaticDataTypeBuilder(DataType<? extends Data> type) {
        return new StaticDataTypeBuilder(type);
    }

    public Data accept(Object value) {
        if (value == null || value instanceof Data && ((Data) value).isNIL()) {
            return type.getNIL();
        }
        if (type.getNIL().getClass().isInstance(value)) {
            return (Data) value;
        }
        try {
            // the text encoding of a value that is not NIL
            return type.decode("+" + value);
        } catch (DecodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int getCode() {
        return type.getCode();
    }

    /** Kept by the type's code (the stand-in stores scripts serialized); read back as the same builder. */
    private Object writeReplace() {
        return new Serialized(getCode());
    }

    private static final class Serialized implements Serializable {

        private final int code;

        Serialized(int code) {
            this.code = code;
        }

        private Object readResolve() {
            return new StaticDataTypeBuilder(ln.base_encode.Encodings.getType(code));
        }
    }
}
