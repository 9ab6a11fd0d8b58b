// Stand-in for the host platform: only what this project calls.
package ln.base_data.time.point.formats;

import ln.base_data.time.point.Date;

/** Text forms of days. */
public enum DateFormats {
    ISO8601;

    /** The day as yyyy-MM-dd, "" for none. */
    public String format(Date date) {
        return date == null || date.isNIL() ? "" : date.toString();
    }
}
