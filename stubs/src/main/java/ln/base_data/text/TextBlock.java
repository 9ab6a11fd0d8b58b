// Stand-in for the host platform: only what this project calls.
package ln.base_data.text;

import ln.base_data.SimpleData;

public class TextBlock extends Text {

    public static final TextBlock NIL = new TextBlock(null);
    public static final SimpleData.Type<TextBlock, String> TYPE = new SimpleData.Type<>(13, NIL, "TextBlock", TextBlock::new, s -> s, s -> s);

    protected TextBlock(String value) {
        super(value);
    }

    public static TextBlock valueOf(String value) {
        return TYPE.valueOf(value);
    }

    public static TextBlock valueOf(Text text) {
        return text == null || text.isNIL() ? NIL : valueOf(text.stringValue());
    }

    public static TextBlock safeValueOf(String value) {
        return value == null || value.isEmpty() ? NIL : valueOf(value);
    }

    @Override
    public SimpleData.Type<TextBlock, String> getDataType() {
        return TYPE;
    }
}
