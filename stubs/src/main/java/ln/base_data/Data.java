// Stand-in for the host platform: only what this project calls.
package ln.base_data;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

import ln.base_encode.Encodings;

/** D is the data's own class; most callers use the raw type. */
public interface Data<D> extends Serializable {

    DataType<? extends Data> getDataType();

    boolean isNIL();

    String encode();

    void streamTo(OutputStream os) throws IOException;

    default String encodeObject() {
        return Encodings.encodeObject(this);
    }

    default void streamObject(OutputStream os) throws IOException {
        Encodings.streamObject(this, os);
    }

    default ln.base_data.text.Text format(ln.base_data.locale.DataFormatContext context) {
        return ln.base_data.text.Text.safeValueOf(isNIL() ? null : toString());
    }
}
