// Stand-in for the host platform: only what this project calls.
package ln.base_data.other;

import ln.base_data.SimpleData;

public final class Bool extends SimpleData<Boolean> {

    public static final Bool NIL = new Bool(null);
    public static final Bool TRUE = new Bool(true);
    public static final Bool FALSE = new Bool(false);
    public static final SimpleData.Type<Bool, Boolean> TYPE = new SimpleData.Type<>(40, NIL, "Bool", Bool::valueOf, Boolean::valueOf);

    private Bool(Boolean value) {
        super(value);
    }

    public static Bool valueOf(boolean value) {
        return value ? TRUE : FALSE;
    }

    @Override
    public SimpleData.Type<Bool, Boolean> getDataType() {
        return TYPE;
    }

    /** NIL reads as false. */
    public boolean booleanValue() {
        return Boolean.TRUE.equals(value);
    }

    public boolean isTrue() {
        return Boolean.TRUE.equals(value);
    }

    public boolean isFalse() {
        return Boolean.FALSE.equals(value);
    }
}
