// Stand-in for the host platform: only what this project calls.
package ln.base_encode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import com.calnolio.common.ide.RevisionID;

import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.decode.AbstractDataDecoder;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.identifier.OID;
import ln.base_data.num.Int32;
import ln.base_data.num.Int64;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.spi.DataTypesProviderService;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.text.VarChar;
import ln.base_util.HessianCompression;

/** Data with its type: "code:encoding" as text, the code and the data's own stream as binary. Types come from the host and from every DataTypesProviderService. */
public final class Encodings {

    private static Map<Integer, DataType<? extends Data>> types;
    private static final Map<Integer, AbstractDataDecoder<?>> oldDecoders = new HashMap<>();

    private Encodings() {
    }

    private static synchronized Map<Integer, DataType<? extends Data>> types() {
        if (types == null) {
            types = new HashMap<>();
            for (DataType<? extends Data> type : List.<DataType<? extends Data>>of(Text.TYPE, VarChar.TYPE, Name.TYPE, TextBlock.TYPE,
                    UUID.TYPE, Int32.TYPE, Int64.TYPE, Bool.TYPE, OID.TYPE, UIText.TYPE, UIName.TYPE, UITextBlock.TYPE, RevisionID.TYPE)) {
                register(type);
            }
            for (DataType<? extends Data> type : List.<DataType<? extends Data>>of(ln.base_data.text.Identifier.TYPE, ln.base_data.time.point.UTC.TYPE,
                    ln.base_data.uri.URI.TYPE, ln.base_data.other.Symbol.TYPE, ln.base_data.collection.ReadableDataList.TYPE,
                    ln.base_data.collection.ReadableDataSet.TYPE, ln.base_data.collection.ReadableDataMap.TYPE,
                    ln.base_data.time.point.Date.TYPE, ln.base_data.time.point.TimeOfDay.TYPE)) {
                register(type);
            }
            for (DataTypesProviderService provider : ServiceLoader.load(DataTypesProviderService.class)) {
                provider.getDataTypesToRegister().forEach(Encodings::register);
            }
        }
        return types;
    }

    public static synchronized void register(DataType<? extends Data> type) {
        types().put(type.getCode(), type);
        if (type instanceof AbstractDataType) {
            for (AbstractDataDecoder<?> decoder : ((AbstractDataType<?>) type).getAdditionalDataDecoders()) {
                oldDecoders.put(decoder.getCode(), decoder);
            }
        }
    }

    public static DataType<? extends Data> getType(int code) {
        DataType<? extends Data> type = types().get(code);
        if (type == null) {
            throw new IllegalArgumentException("Unknown data type " + code);
        }
        return type;
    }

    public static String encodeObject(Data data) {
        return data.getDataType().getCode() + ":" + data.encode();
    }

    public static Data decodeObject(String str) throws DecodingException {
        int colon = str.indexOf(':');
        if (colon < 0) {
            throw new DecodingException("No type code in " + str);
        }
        int code = Integer.parseInt(str.substring(0, colon));
        String rest = str.substring(colon + 1);
        try {
            AbstractDataDecoder<?> old = types().containsKey(code) ? null : oldDecoders.get(code);
            return old != null ? old.decode(rest) : getType(code).decode(rest);
        } catch (InvalidDataException | IllegalArgumentException e) {
            throw new DecodingException(e);
        }
    }

    public static <T extends Data> T decodeObject(String str, Class<T> expected) throws DecodingException {
        Data data = decodeObject(str);
        if (!expected.isInstance(data)) {
            throw new DecodingException("Expected " + expected.getSimpleName() + " but found " + data.getClass().getSimpleName());
        }
        return expected.cast(data);
    }

    public static <T extends Data> T decodeThrowIllegalStateException(String str, Class<T> expected) {
        try {
            return decodeObject(str, expected);
        } catch (DecodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void streamObject(Data data, OutputStream os) throws IOException {
        HessianCompression.writeInt(os, data.getDataType().getCode());
        data.streamTo(os);
    }

    /** The caller's type is taken on trust. */
    @SuppressWarnings("unchecked")
    public static <T extends Data> T decodeObject(InputStream is) throws IOException {
        return (T) getType(HessianCompression.readNextInt(is)).decode(is);
    }

    public static String encodeToXML(Data data) {
        return encodeObject(data);
    }

    /** Unchecked, as XML readers expect: a broken encoding is a broken file. */
    public static Data decodeFromXML(String str) {
        try {
            return str == null ? null : decodeObject(str);
        } catch (DecodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
