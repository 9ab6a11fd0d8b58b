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

    /** Whether both show the same text in the context (two nulls are equal). */
    public static boolean equalDisplayStrings(Data first, Data second, DataFormatContext context) {
        if (first == null || second == null) {
            return first == second;
        }
        return first.format(context).stringValue().equals(second.format(context).stringValue());
    }

    public static boolean equalDisplayStrings(Data first, Data second) {
        return equalDisplayStrings(first, second, BaseLocaleManager.getDataFormatContext());
    }
}
