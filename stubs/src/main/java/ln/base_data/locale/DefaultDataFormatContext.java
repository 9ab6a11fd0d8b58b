// Stand-in for the host platform: only what this project calls.
package ln.base_data.locale;

import java.util.Locale;

/** The fixed format contexts. */
public final class DefaultDataFormatContext {

    public static final DataFormatContext DE = new DataFormatContext(Locale.GERMANY);

    private DefaultDataFormatContext() {
    }
}
