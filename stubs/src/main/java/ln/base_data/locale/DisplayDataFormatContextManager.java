// Stand-in for the host platform: only what this project calls.
package ln.base_data.locale;

import java.util.function.Supplier;

import ln.base_data.Data;

/** The display text of data: its plain text form, "" for null. */
public final class DisplayDataFormatContextManager {

    private DisplayDataFormatContextManager() {
    }

    public static String toDisplayString(Data data) {
        return data == null ? "" : data.toString();
    }

    public static String toDisplayString(Supplier<Data> data) {
        return toDisplayString(data.get());
    }
}
