// Stand-in for the host platform: only what this project calls.
package ln.base_data.text;

import ln.base_data.Data;

public interface TextData extends Data {

    /** Whether the text shows nothing. */
    default boolean isEmpty() {
        return ln.base_data.locale.DisplayDataFormatContextManager.toDisplayString(this).isEmpty();
    }
}
