// Stand-in for the host platform: only what this project calls.
package ln.base_data.locale;

import ln.base_data.Data;
import ln.base_locale.BaseLocaleManager;

public final class DisplayDataFormatContextManager {

    private DisplayDataFormatContextManager() {
    }

    public static String toDisplayString(Data data) {
        return data == null ? "" : data.format(BaseLocaleManager.getDataFormatContext()).stringValue();
    }
}
