// Stand-in for the host platform: only what this project calls.
package ln.base_data;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;
import java.util.function.Function;

import ln.base_data.i18n.UIName;
import ln.base_encode.DecodingException;

/** Stand-in helper: data holding one plain value; the value null is NIL. */
public abstract class SimpleData<V> implements Data, Comparable<Data> {

    protected final V value;

    protected SimpleData(V value) {
        this.value = value;
    }

    @Override
    public boolean isNIL() {
        return value == null;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String encode() {
        return ((DataType) getDataType()).encode(this);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void streamTo(OutputStream os) throws IOException {
        ((DataType) getDataType()).streamTo(this, os);
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && Objects.equals(value, ((SimpleData<?>) obj).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int compareTo(Data o) {
        V other = o instanceof SimpleData ? ((SimpleData<V>) o).value : null;
        if (value == null || other == null) {
            return value == null ? (other == null ? 0 : -1) : 1;
        }
        return value instanceof Comparable ? ((Comparable) value).compareTo(other) : toString().compareTo(o.toString());
    }

    @Override
    public String toString() {
        return value == null ? "" : value.toString();
    }

    /** The type of a SimpleData: the value's text form, read back with the parser. */
    public static class Type<D extends SimpleData<V>, V> extends AbstractDataType<D> {

        private final String name;
        private final Function<V, D> factory;
        private final Function<String, V> parser;
        private final Function<V, String> printer;

        public Type(int code, D nil, String name, Function<V, D> factory, Function<String, V> parser) {
            this(code, nil, name, factory, parser, String::valueOf);
        }

        public Type(int code, D nil, String name, Function<V, D> factory, Function<String, V> parser, Function<V, String> printer) {
            super(code, nil, ParameterCategory.NONE);
            this.name = name;
            this.factory = factory;
            this.parser = parser;
            this.printer = printer;
        }

        @Override
        public UIName getUIName() {
            return UIName.GLOBAL(name);
        }

        @Override
        protected String encodeNotNIL(D data) {
            return printer.apply(data.value);
        }

        @Override
        protected D decodeNotNIL(String str) throws DecodingException {
            try {
                return factory.apply(parser.apply(str));
            } catch (RuntimeException e) {
                throw new DecodingException(e);
            }
        }

        public D valueOf(V value) {
            return value == null ? getNIL() : factory.apply(value);
        }

        /** Reads the text in its plain form, and a date also as the context writes it (German: "31.12.2024"). */
        @SuppressWarnings("unchecked")
        public D parse(Data text, ln.base_data.locale.DataFormatContext context) throws ln.base_data.InvalidDataException {
            String str = text == null ? "" : text.toString().trim();
            try {
                return factory.apply(parser.apply(str));
            } catch (RuntimeException e) {
                if (getNIL() instanceof ln.base_data.time.point.Date) {
                    try {
                        return factory.apply((V) java.time.LocalDate.parse(str, java.time.format.DateTimeFormatter.ofPattern("d.M.uuuu")));
                    } catch (RuntimeException ignored) {
                        // not a date either
                    }
                }
                throw new ln.base_data.InvalidDataException("'" + str + "' is no " + name);
            }
        }

        /** As DataType.convert; a date becomes the date and time of its start. */
        @Override
        @SuppressWarnings("unchecked")
        public D convert(Data data) {
            if (getNIL() instanceof ln.base_data.time.point.DateTime && data instanceof ln.base_data.time.point.Date && !data.isNIL()) {
                return (D) ln.base_data.time.point.DateTime.valueOf((ln.base_data.time.point.Date) data, ln.base_data.time.point.TimeOfDay.valueOf(0, 0, 0));
            }
            return super.convert(data);
        }
    }

    /** Stand-in helper: the plain value of any SimpleData. */
    public static Object plainValue(SimpleData<?> data) {
        return data.value;
    }
}
