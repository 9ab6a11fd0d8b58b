// Stand-in for the host platform: only what this project calls.
package ln.base_data;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.decode.AbstractDataDecoder;
import ln.base_data.i18n.UIName;
import ln.base_encode.DecodingException;
import ln.base_util.HessianCompression;

/**
 * Text form: "-" for NIL, "+" and the type's own encoding otherwise, a text (such as a name) plainly where that is not
 * read otherwise (it does not start with "+", is not "-" or empty); binary form: a NIL flag, a version byte, the payload.
 */
public abstract class AbstractDataType<D extends Data> implements DataType<D> {

    private final int code;
    private final D nil;
    private final List<AbstractDataDecoder<D>> additionalDecoders = new ArrayList<>();

    protected AbstractDataType(int code, D nil, ParameterCategory category) {
        this.code = code;
        this.nil = nil;
    }

    protected void addAdditionalDataDecoder(AbstractDataDecoder<D> decoder) {
        additionalDecoders.add(decoder);
    }

    public List<AbstractDataDecoder<D>> getAdditionalDataDecoders() {
        return additionalDecoders;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public D getNIL() {
        return nil;
    }

    @Override
    public abstract UIName getUIName();

    protected abstract String encodeNotNIL(D data);

    protected abstract D decodeNotNIL(String str) throws DecodingException, InvalidDataException;

    /** Binary payload; by default the text encoding. */
    protected D decodeNotNIL(InputStream is, byte version) throws IOException {
        try {
            return decodeNotNIL(HessianCompression.readString(is));
        } catch (DecodingException e) {
            throw new IOException(e);
        }
    }

    @Override
    public String encode(D data) {
        if (data == null || data.isNIL()) {
            return "-";
        }
        String str = encodeNotNIL(data);
        return isText() && !str.isEmpty() && !str.equals("-") && str.charAt(0) != '+' ? str : "+" + str;
    }

    private boolean isText() {
        return nil instanceof ln.base_data.text.Text;
    }

    @Override
    public D decode(String str) throws DecodingException, InvalidDataException {
        if (str == null || str.isEmpty() || str.equals("-")) {
            return nil;
        }
        if (str.charAt(0) != '+' && isText()) {
            return decodeNotNIL(str);
        }
        if (str.charAt(0) != '+') {
            throw new DecodingException("Not an encoding of type " + code + ": " + str);
        }
        return decodeNotNIL(str.substring(1));
    }

    @Override
    public D decode(InputStream is) throws IOException {
        int flag = is.read();
        if (flag < 0) {
            throw new IOException("Unexpected end of stream");
        }
        if (flag == 0) {
            return nil;
        }
        return decodeNotNIL(is, (byte) is.read());
    }

    /** Data written with streamTo may carry its own payload (AbstractUnsortableData); plain types write their text. */
    @Override
    public void streamTo(D data, OutputStream os) throws IOException {
        if (data == null || data.isNIL()) {
            os.write(0);
            return;
        }
        os.write(1);
        os.write(1);
        HessianCompression.writeString(os, encodeNotNIL(data));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + code + ")";
    }
}
