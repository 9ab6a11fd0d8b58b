// Stand-in for the host platform: only what this project calls.
package ln.base_data.collection;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;

import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.i18n.UIName;
import ln.base_encode.DecodingException;
import ln.base_encode.Encodings;
import ln.base_encode.TokenEncodings;
import ln.base_util.HessianCompression;

/** An immutable list of data; its elements are encoded with their types. */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ReadableDataList<E extends Data> extends ReadableDataCollection<E, IList<E>, ReadableDataList<E>> implements RList<E> {

    public static final ReadableDataList NIL = new ReadableDataList();
    public static final Type TYPE = new Type();

    private ReadableDataList() {
        super(NIL_INSTANCE, IList.of());
    }

    private ReadableDataList(IList<E> elements) {
        super(elements);
    }

    public static <E extends Data> ReadableDataList<E> valueOf(RList<E> elements) {
        return new ReadableDataList<>(IList.ofAll(elements));
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public E get(int index) {
        return elements.get(index);
    }

    @Override
    public DataType<ReadableDataList<E>> getDataType() {
        return (DataType) TYPE;
    }

    static List<Data> decodeElements(String str) throws DecodingException {
        List<Data> result = new ArrayList<>();
        for (String token : TokenEncodings.decodeTokens(str)) {
            result.add(Encodings.decodeObject(token));
        }
        return result;
    }

    static List<Data> readElements(InputStream is) throws IOException {
        int size = HessianCompression.readNextInt(is);
        List<Data> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            result.add(Encodings.decodeObject(is));
        }
        return result;
    }

    public static final class Type extends AbstractDataType<ReadableDataList> {

        private Type() {
            super(70, NIL, ParameterCategory.NONE);
        }

        @Override
        public UIName getUIName() {
            return UIName.GLOBAL("List");
        }

        @Override
        protected String encodeNotNIL(ReadableDataList data) {
            return data.encodeElements();
        }

        @Override
        protected ReadableDataList decodeNotNIL(String str) throws DecodingException {
            return new ReadableDataList(IList.ofAll(decodeElements(str)));
        }

        @Override
        protected ReadableDataList decodeNotNIL(InputStream is, byte version) throws IOException {
            return new ReadableDataList(IList.ofAll(readElements(is)));
        }
    }
}
