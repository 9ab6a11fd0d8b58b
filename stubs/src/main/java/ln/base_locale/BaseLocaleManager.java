// Stand-in for the host platform: only what this project calls.
package ln.base_locale;

import java.util.Locale;

import ln.base_data.locale.DataFormatContext;

/** The JVM's default locale. */
public final class BaseLocaleManager {

    private BaseLocaleManager() {
    }

    public static DataFormatContext getDataFormatContext() {
        return new DataFormatContext(Locale.getDefault());
    }
}
