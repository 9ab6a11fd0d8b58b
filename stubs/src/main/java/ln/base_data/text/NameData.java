// Stand-in for the host platform: only what this project calls.
package ln.base_data.text;

import ln.base_data.Data;

public interface NameData extends Data {

    /** The language-neutral name. */
    default Name getGlobalName() {
        return Name.valueOf(toString());
    }
}
