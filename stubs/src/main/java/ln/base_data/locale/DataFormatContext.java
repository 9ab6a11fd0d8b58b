// Stand-in for the host platform: only what this project calls.
package ln.base_data.locale;

import java.io.Serializable;
import java.util.Locale;

/** The locale that data is formatted for. */
public final class DataFormatContext implements Serializable {

    private final Locale locale;

    public DataFormatContext(Locale locale) {
        this.locale = locale;
    }

    @Override
    public String toString() {
        return locale.toString();
    }
}
