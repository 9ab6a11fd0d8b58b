// Stand-in for the host platform: only what this project calls.
package ln.base_data.text;

import ln.base_data.SimpleData;

public class VarChar extends Text {

    public static final VarChar NIL = new VarChar(null);
    public static final SimpleData.Type<VarChar, String> TYPE = new SimpleData.Type<>(11, NIL, "VarChar", VarChar::new, s -> s, s -> s);

    protected VarChar(String value) {
        super(value);
    }

    public static VarChar valueOf(String value) {
        return TYPE.valueOf(value);
    }

    public static VarChar valueOf(Text text) {
        return text == null || text.isNIL() ? NIL : valueOf(text.stringValue());
    }

    public static VarChar safeValueOf(String value) {
        return value == null || value.isEmpty() ? NIL : valueOf(value);
    }

    @Override
    public SimpleData.Type<VarChar, String> getDataType() {
        return TYPE;
    }
}
