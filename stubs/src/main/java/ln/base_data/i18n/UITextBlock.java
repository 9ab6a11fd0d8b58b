// Stand-in for the host platform: only what this project calls.
package ln.base_data.i18n;

import ln.base_data.SimpleData;
import ln.base_data.text.TextData;

public class UITextBlock extends UIData implements TextData {

    public static final UITextBlock NIL = new UITextBlock(null);
    public static final SimpleData.Type<UITextBlock, String> TYPE = new SimpleData.Type<>(62, NIL, "UITextBlock", UITextBlock::new, s -> s, s -> s);

    protected UITextBlock(String value) {
        super(value);
    }

    public static UITextBlock DE(String text) {
        return new UITextBlock(text);
    }

    public static UITextBlock GLOBAL(String text) {
        return new UITextBlock(text);
    }

    public static UIData.Builder<UITextBlock> textDE(String text) {
        return new UIData.Builder<>(text, UITextBlock::new);
    }

    public static UIData.Builder<UITextBlock> textGlobal(String text) {
        return new UIData.Builder<>(text, UITextBlock::new);
    }

    public static UIData.Conditional<UITextBlock> iif(boolean condition) {
        return new UIData.Conditional<>(condition, UITextBlock::new);
    }

    @Override
    public SimpleData.Type<UITextBlock, String> getDataType() {
        return TYPE;
    }
}
