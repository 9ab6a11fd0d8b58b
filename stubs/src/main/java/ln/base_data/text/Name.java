// Stand-in for the host platform: only what this project calls.
package ln.base_data.text;

import ln.base_data.SimpleData;

public class Name extends Text implements NameData {

    public static final Name NIL = new Name(null);
    public static final SimpleData.Type<Name, String> TYPE = new SimpleData.Type<>(12, NIL, "Name", Name::new, s -> s, s -> s);

    protected Name(String value) {
        super(value);
    }

    public static Name valueOf(String value) {
        return TYPE.valueOf(value);
    }

    public static Name valueOf(Text text) {
        return text == null || text.isNIL() ? NIL : valueOf(text.stringValue());
    }

    public static Name safeValueOf(String value) {
        return value == null || value.isEmpty() ? NIL : valueOf(value);
    }

    @Override
    public SimpleData.Type<Name, String> getDataType() {
        return TYPE;
    }

    /** The name itself, NIL for null. */
    public static Name safeValueOf(Name name) {
        return name == null ? NIL : name;
    }
}
