// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa;

import java.util.Calendar;

import ln.base_data.time.point.TimeOfDay;

/** Conversions between Java's and the host's data. */
public final class LisaDataUtils {

    private LisaDataUtils() {
    }

    /** The time of day of the date, in this JVM's time zone. */
    public static TimeOfDay toTimeOfDay(java.util.Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return TimeOfDay.valueOf(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }
}
