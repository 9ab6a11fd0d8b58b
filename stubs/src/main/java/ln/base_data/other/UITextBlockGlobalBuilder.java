// Stand-in for the host platform: only what this project calls.
package ln.base_data.other;

import ln.base_data.Data;
import ln.base_data.i18n.UITextBlock;

public final class UITextBlockGlobalBuilder {

    private final StringBuilder text = new StringBuilder();

    private UITextBlockGlobalBuilder() {
    }

    public static UITextBlockGlobalBuilder create() {
        return new UITextBlockGlobalBuilder();
    }

    public static UITextBlockGlobalBuilder create(Data start) {
        return create().append(start);
    }

    public UITextBlockGlobalBuilder append(String part) {
        text.append(part);
        return this;
    }

    public UITextBlockGlobalBuilder append(Data part) {
        text.append(part == null ? "" : part.toString());
        return this;
    }

    public UITextBlock toUITextBlock() {
        return UITextBlock.GLOBAL(text.toString());
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
