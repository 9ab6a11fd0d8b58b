// Stand-in for the host platform: only what this project calls.
package ln.base_data.num;

import ln.base_data.SimpleData;

public final class Int32 extends SimpleData<Integer> {

    public static final Int32 NIL = new Int32(null);
    public static final SimpleData.Type<Int32, Integer> TYPE = new SimpleData.Type<>(30, NIL, "Int32", Int32::new, Integer::valueOf);

    private Int32(Integer value) {
        super(value);
    }

    public static Int32 valueOf(int value) {
        return new Int32(value);
    }

    @Override
    public SimpleData.Type<Int32, Integer> getDataType() {
        return TYPE;
    }

    /** NIL reads as 0. */
    public int intValue() {
        return value == null ? 0 : value;
    }
}
