// Stand-in for the host platform: only what this project calls.
package ln.base_data.collection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.AbstractDataType;
import ln.base_data.AbstractUnsortableData;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.i18n.UIName;
import ln.base_encode.DecodingException;
import ln.base_encode.TokenEncodings;
import ln.base_util.HessianCompression;

/** An immutable map of data to data; keys and values are encoded with their types, pairwise. */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ReadableDataMap<K extends Data, V extends Data> extends AbstractUnsortableData<ReadableDataMap<K, V>> {

    public static final ReadableDataMap NIL = new ReadableDataMap(Collections.emptyMap(), true);
    public static final Type TYPE = new Type();

    private final Map<K, V> entries;

    private ReadableDataMap(Map<K, V> entries, boolean nil) {
        super(nil ? NIL_INSTANCE : null);
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    public static <K extends Data, V extends Data> ReadableDataMap<K, V> valueOf(Map<K, V> entries) {
        return new ReadableDataMap<>(entries, false);
    }

    public boolean containsKey(Data key) {
        return entries.containsKey(key);
    }

    public V get(Data key) {
        return entries.get(key);
    }

    public Collection<V> values() {
        return entries.values();
    }

    @Override
    public DataType<ReadableDataMap<K, V>> getDataType() {
        return (DataType) TYPE;
    }

    @Override
    protected boolean equalsNotNIL(ReadableDataMap<K, V> rhs) {
        return entries.equals(rhs.entries);
    }

    @Override
    protected int hashCodeNotNIL() {
        return entries.hashCode();
    }

    @Override
    protected byte getVersionOfBinaryRepresentation() {
        return 1;
    }

    @Override
    protected void streamToNotNIL(OutputStream os) throws IOException {
        HessianCompression.writeInt(os, entries.size() * 2);
        for (Map.Entry<K, V> entry : entries.entrySet()) {
            entry.getKey().streamObject(os);
            entry.getValue().streamObject(os);
        }
    }

    private static ReadableDataMap fromPairs(List<Data> pairs) {
        Map<Data, Data> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.size(); i += 2) {
            map.put(pairs.get(i), pairs.get(i + 1));
        }
        return new ReadableDataMap(map, false);
    }

    public static final class Type extends AbstractDataType<ReadableDataMap> {

        private Type() {
            super(72, NIL, ParameterCategory.NONE);
        }

        @Override
        public UIName getUIName() {
            return UIName.GLOBAL("Map");
        }

        @Override
        protected String encodeNotNIL(ReadableDataMap data) {
            String[] tokens = new String[data.entries.size() * 2];
            int i = 0;
            for (Object o : data.entries.entrySet()) {
                Map.Entry<Data, Data> entry = (Map.Entry<Data, Data>) o;
                tokens[i++] = entry.getKey().encodeObject();
                tokens[i++] = entry.getValue().encodeObject();
            }
            return TokenEncodings.encodeTokens(tokens);
        }

        @Override
        protected ReadableDataMap decodeNotNIL(String str) throws DecodingException {
            return fromPairs(ReadableDataList.decodeElements(str));
        }

        @Override
        protected ReadableDataMap decodeNotNIL(InputStream is, byte version) throws IOException {
            return fromPairs(ReadableDataList.readElements(is));
        }
    }
}
