// Stand-in for the host platform: only what this project calls.
package ln.base_data;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import ln.base_data.i18n.UIName;
import ln.base_encode.DecodingException;

public interface DataType<D extends Data> extends Serializable {

    int getCode();

    D getNIL();

    UIName getUIName();

    String encode(D data);

    D decode(String str) throws DecodingException, InvalidDataException;

    D decode(InputStream is) throws IOException;

    void streamTo(D data, java.io.OutputStream os) throws IOException;

    default D NIL() {
        return getNIL();
    }

    /** The same value in this type, read from the other data's encoding. */
    @SuppressWarnings("unchecked")
    default D convert(Data data) {
        if (data == null || data.isNIL()) {
            return getNIL();
        }
        if (data.getDataType() == this) {
            return (D) data;
        }
        try {
            return decode(data.encode());
        } catch (DecodingException e) {
            throw new IllegalArgumentException("Not convertable: " + data, e);
        }
    }
}
