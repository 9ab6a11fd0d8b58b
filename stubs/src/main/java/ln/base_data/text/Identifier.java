// Stand-in for the host platform: only what this project calls.
package ln.base_data.text;

import ln.base_data.SimpleData;

/** A name usable as a Java identifier. */
public class Identifier extends Text {

    public static final Identifier NIL = new Identifier(null);
    public static final SimpleData.Type<Identifier, String> TYPE = new SimpleData.Type<>(14, NIL, "Identifier", Identifier::new, s -> s, s -> s);

    protected Identifier(String value) {
        super(value);
    }

    public static Identifier valueOf(String value) {
        return TYPE.valueOf(value);
    }

    @Override
    public SimpleData.Type<Identifier, String> getDataType() {
        return TYPE;
    }
}
