// Stand-in for the host platform: only what this project calls.
package ln.base_data.text;

import ln.base_data.SimpleData;

public class Text extends SimpleData<String> implements TextData {

    public static final Text NIL = new Text(null);
    public static final SimpleData.Type<Text, String> TYPE = new SimpleData.Type<>(10, NIL, "Text", Text::new, s -> s, s -> s);

    protected Text(String value) {
        super(value);
    }

    public static Text valueOf(String value) {
        return TYPE.valueOf(value);
    }

    /** Like valueOf, but null and "" both give NIL. */
    public static Text safeValueOf(String value) {
        return value == null || value.isEmpty() ? NIL : valueOf(value);
    }

    @Override
    public SimpleData.Type<? extends Text, String> getDataType() {
        return TYPE;
    }

    public String stringValue() {
        return value == null ? "" : value;
    }

    public int length() {
        return stringValue().length();
    }
}
