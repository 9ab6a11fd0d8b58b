// Stand-in for the host platform: only what this project calls.
package ln.base_data.collection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;

import ln.base_data.AbstractDataType;
import ln.base_data.AbstractUnsortableData;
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
public final class ReadableDataList<E extends Data> extends AbstractUnsortableData<ReadableDataList<E>> implements RList<E> {

    public static final ReadableDataList NIL = new ReadableDataList();
    public static final Type TYPE = new Type();

    private final IList<E> elements;

    private ReadableDataList() {
        super(NIL_INSTANCE);
        this.elements = IList.of();
    }

    private ReadableDataList(IList<E> elements) {
        this.elements = elements;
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
    public Iterator<E> iterator() {
        return elements.iterator();
    }

    @Override
    public DataType<ReadableDataList<E>> getDataType() {
        return (DataType) TYPE;
    }

    @Override
    protected boolean equalsNotNIL(ReadableDataList<E> rhs) {
        return elements.equals(rhs.elements);
    }

    @Override
    protected int hashCodeNotNIL() {
        return elements.hashCode();
    }

    @Override
    protected byte getVersionOfBinaryRepresentation() {
        return 1;
    }

    @Override
    protected void streamToNotNIL(OutputStream os) throws IOException {
        HessianCompression.writeInt(os, elements.size());
        for (E element : elements) {
            element.streamObject(os);
        }
    }

    static String[] encodeElements(Iterable<? extends Data> elements, int size) {
        String[] tokens = new String[size];
        int i = 0;
        for (Data element : elements) {
            tokens[i++] = element.encodeObject();
        }
        return tokens;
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
            return TokenEncodings.encodeTokens(encodeElements(data.elements, data.size()));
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
