// Stand-in for the host platform: only what this project calls.
package ln.base_data.locale;

import java.util.function.Supplier;

import ln.base_data.Data;
import ln.base_locale.BaseLocaleManager;

public final class DisplayDataFormatContextManager {

    private DisplayDataFormatContextManager() {
    }

    public static String toDisplayString(Data data) {
        return data == null ? "" : data.format(BaseLocaleManager.getDataFormatContext()).stringValue();
    }

    public static String toDisplayString(Supplier<Data> data) {
        return toDisplayString(data.get());
    }
}
