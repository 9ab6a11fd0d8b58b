// Stand-in for the host platform: only what this project calls.
package ln.base_data.i18n;

import ln.base_data.SimpleData;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;

public class UIName extends UIData implements NameData {

    public static final UIName NIL = new UIName(null);
    public static final SimpleData.Type<UIName, String> TYPE = new SimpleData.Type<>(61, NIL, "UIName", UIName::new, s -> s, s -> s);

    protected UIName(String value) {
        super(value);
    }

    public static UIName DE(String text) {
        return new UIName(text);
    }

    public static UIName GLOBAL(String text) {
        return new UIName(text);
    }

    public static UIData.Builder<UIName> nameDE(String text) {
        return new UIData.Builder<>(text, UIName::new);
    }

    public static UIData.Builder<UIName> nameGlobal(String text) {
        return new UIData.Builder<>(text, UIName::new);
    }

    public static UIData.Conditional<UIName> iif(boolean condition) {
        return new UIData.Conditional<>(condition, UIName::new);
    }

    /** The name in the context's language; these names have one text for all languages. */
    public Name translate(DataFormatContext context) {
        return Name.valueOf(value);
    }

    public Name translateToName() {
        return Name.valueOf(value);
    }

    @Override
    public SimpleData.Type<UIName, String> getDataType() {
        return TYPE;
    }
}
