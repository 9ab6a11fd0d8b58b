// Stand-in for the host platform: only what this project calls.
package ln.base_data.decode;

import ln.base_data.Data;
import ln.base_data.InvalidDataException;
import ln.base_encode.DecodingException;

/** Decodes the text form that a type wrote under an older code. */
public abstract class AbstractDataDecoder<D extends Data> {

    private final D nil;
    private final int code;

    protected AbstractDataDecoder(D nil, int code) {
        this.nil = nil;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public D decode(String str) throws DecodingException, InvalidDataException {
        if (str == null || str.isEmpty() || str.equals("-")) {
            return nil;
        }
        return decodeNotNIL(str.charAt(0) == '+' ? str.substring(1) : str);
    }

    protected abstract D decodeNotNIL(String str) throws DecodingException, InvalidDataException;
}
