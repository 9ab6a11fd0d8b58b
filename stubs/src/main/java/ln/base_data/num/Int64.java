// Stand-in for the host platform: only what this project calls.
package ln.base_data.num;

import ln.base_data.SimpleData;

public final class Int64 extends SimpleData<Long> {

    public static final Int64 NIL = new Int64(null);
    public static final SimpleData.Type<Int64, Long> TYPE = new SimpleData.Type<>(31, NIL, "Int64", Int64::new, Long::valueOf);

    private Int64(Long value) {
        super(value);
    }

    public static Int64 valueOf(long value) {
        return new Int64(value);
    }

    @Override
    public SimpleData.Type<Int64, Long> getDataType() {
        return TYPE;
    }

    public long longValue() {
        return value == null ? 0 : value;
    }
}
