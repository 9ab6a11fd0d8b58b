// Stand-in for the host platform: only what this project calls.
package ln.base_data.i18n;

import ln.base_data.SimpleData;
import ln.base_data.text.TextData;

public class UIText extends UIData implements TextData {

    public static final UIText NIL = new UIText(null);
    public static final SimpleData.Type<UIText, String> TYPE = new SimpleData.Type<>(60, NIL, "UIText", UIText::new, s -> s, s -> s);

    protected UIText(String value) {
        super(value);
    }

    public static UIText DE(String text) {
        return new UIText(text);
    }

    public static UIText GLOBAL(String text) {
        return new UIText(text);
    }

    public static UIData.Builder<UIText> textDE(String text) {
        return new UIData.Builder<>(text, UIText::new);
    }

    public static UIData.Builder<UIText> textGlobal(String text) {
        return new UIData.Builder<>(text, UIText::new);
    }

    public static UIData.Conditional<UIText> iif(boolean condition) {
        return new UIData.Conditional<>(condition, UIText::new);
    }

    @Override
    public SimpleData.Type<UIText, String> getDataType() {
        return TYPE;
    }
    public boolean isEmpty() {
        return value == null || value.isEmpty();
    }

    /** The text in the language of the context. */
    public ln.base_data.text.Text translate(ln.base_data.locale.DataFormatContext context) {
        return format(context);
    }
}
