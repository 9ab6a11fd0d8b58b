// Stand-in for the host platform: only what this project calls.
package ln.base_data.i18n;

import ln.base_data.Data;

/** A text of the user interface. */
public interface UIUnicodeData extends Data {
}
