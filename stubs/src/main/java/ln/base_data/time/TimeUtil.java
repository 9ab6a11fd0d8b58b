// Stand-in for the host platform: only what this project calls.
package ln.base_data.time;

import java.time.LocalTime;

import ln.base_data.time.point.TimeOfDay;

public final class TimeUtil {

    private TimeUtil() {
    }

    public static long getTotalSeconds(TimeOfDay time) {
        return time.toSecondOfDay();
    }

    /** The start of the day in this machine's time zone. */
    public static java.util.Date createJavaDate(ln.base_data.time.point.Date date) {
        return java.util.Date.from(java.time.LocalDate.of(date.getYear(), date.getMonth(), date.getDay()).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant());
    }

    /** A negative count is no time (NIL). */
    public static TimeOfDay getTimeOfDayByTotalSeconds(long seconds) {
        if (seconds < 0) {
            return TimeOfDay.NIL;
        }
        LocalTime time = LocalTime.ofSecondOfDay(seconds % 86400);
        return TimeOfDay.valueOf(time.getHour(), time.getMinute(), time.getSecond());
    }
}
