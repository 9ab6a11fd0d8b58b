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
}
