// Stand-in for the host platform: only what this project calls.
package ln.base_data.other;

import ln.base_data.SimpleData;

/** An icon, named; the stand-in has no art, so a symbol is its name only. */
public final class Symbol extends SimpleData<String> {

    public static final Symbol NIL = new Symbol(null);
    public static final SimpleData.Type<Symbol, String> TYPE = new SimpleData.Type<>(80, NIL, "Symbol", Symbol::new, s -> s, s -> s);

    public static final Symbol FOLDER = new Symbol("FOLDER");
    public static final Symbol DATABASE_GREEN = new Symbol("DATABASE_GREEN");
    public static final Symbol DATABASE_YELLOW_COPY = new Symbol("DATABASE_YELLOW_COPY");

    private Symbol(String name) {
        super(name);
    }

    @Override
    public SimpleData.Type<Symbol, String> getDataType() {
        return TYPE;
    }
}
