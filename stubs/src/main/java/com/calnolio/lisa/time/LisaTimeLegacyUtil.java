// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.time;

import ln.base_data.time.point.Date;

/** Days stored as the number yyyyMMdd; 0 and below are no day. */
public final class LisaTimeLegacyUtil {

    private LisaTimeLegacyUtil() {
    }

    public static Date decodeDayToDate(int day) {
        return day <= 0 ? Date.NIL : Date.valueOf(day / 10000, day / 100 % 100, day % 100);
    }
}
