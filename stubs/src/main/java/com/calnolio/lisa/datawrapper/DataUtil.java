// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.datawrapper;

import ln.base_data.Data;

/** Turns data into what a widget shows. */
public final class DataUtil {

    private DataUtil() {
    }

    public static Object toDisplayableObject(Data data) {
        return data == null || data.isNIL() ? "" : data.toString();
    }
}
