// Stand-in for the host platform: only what this project calls.
package ln.base_data.collection;

import java.io.IOException;
import java.io.InputStream;

import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.collection.set.RSet;

import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.i18n.UIName;
import ln.base_encode.DecodingException;

/** An immutable set of data; its elements are encoded with their types. */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ReadableDataSet<E extends Data> extends ReadableDataCollection<E, ISet<E>, ReadableDataSet<E>> implements RSet<E> {

    public static final ReadableDataSet NIL = new ReadableDataSet();
    public static final Type TYPE = new Type();

    private ReadableDataSet() {
        super(NIL_INSTANCE, ISet.of());
    }

    private ReadableDataSet(ISet<E> elements) {
        super(elements);
    }

    public static <E extends Data> ReadableDataSet<E> valueOf(RSet<E> elements) {
        return new ReadableDataSet<>(ISet.ofAll(elements));
    }

    public static <E extends Data> ReadableDataSet<E> GENERIC_NIL() {
        return NIL;
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public boolean contains(Object element) {
        return elements.contains(element);
    }

    @Override
    public DataType<ReadableDataSet<E>> getDataType() {
        return (DataType) TYPE;
    }

    public static final class Type extends AbstractDataType<ReadableDataSet> {

        private Type() {
            super(71, NIL, ParameterCategory.NONE);
        }

        @Override
        public UIName getUIName() {
            return UIName.GLOBAL("Set");
        }

        @Override
        protected String encodeNotNIL(ReadableDataSet data) {
            return data.encodeElements();
        }

        @Override
        protected ReadableDataSet decodeNotNIL(String str) throws DecodingException {
            return new ReadableDataSet(ISet.ofAll(ReadableDataList.decodeElements(str)));
        }

        @Override
        protected ReadableDataSet decodeNotNIL(InputStream is, byte version) throws IOException {
            return new ReadableDataSet(ISet.ofAll(ReadableDataList.readElements(is)));
        }
    }
}
