// Stand-in for the host platform: only what this project calls.
package ln.base_data.other;

import java.io.Serializable;
import java.util.Arrays;

/** An icon by name; a cascading symbol draws its parts over each other. */
public final class Symbol implements Serializable {

    public static final Symbol NIL = new Symbol("", new Symbol[0]);
    public static final Symbol LOGO_CALNOLIO_16 = new Symbol("LOGO_CALNOLIO_16", new Symbol[0]);
    public static final Symbol SMALL_IMPORT = new Symbol("SMALL_IMPORT", new Symbol[0]);

    private final String name;
    private final Symbol[] parts;

    private Symbol(String name, Symbol[] parts) {
        this.name = name;
        this.parts = parts;
    }

    public static Symbol createCascadingSymbol(Symbol[] parts) {
        return new Symbol("cascade", parts.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Symbol && ((Symbol) o).name.equals(name) && Arrays.equals(((Symbol) o).parts, parts);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + Arrays.hashCode(parts);
    }

    @Override
    public String toString() {
        return parts.length == 0 ? name : Arrays.toString(parts);
    }
}
