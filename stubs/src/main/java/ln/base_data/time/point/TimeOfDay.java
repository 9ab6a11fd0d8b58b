// Stand-in for the host platform: only what this project calls.
package ln.base_data.time.point;

import java.time.LocalTime;

import ln.base_data.SimpleData;

/** A time of day, to the second. */
public final class TimeOfDay extends SimpleData<LocalTime> {

    public static final TimeOfDay NIL = new TimeOfDay(null);
    public static final SimpleData.Type<TimeOfDay, LocalTime> TYPE = new SimpleData.Type<>(73, NIL, "TimeOfDay", TimeOfDay::new, LocalTime::parse);

    private TimeOfDay(LocalTime value) {
        super(value);
    }

    public static TimeOfDay valueOf(int hour, int minute, int second) {
        return new TimeOfDay(LocalTime.of(hour, minute, second));
    }

    @Override
    public SimpleData.Type<TimeOfDay, LocalTime> getDataType() {
        return TYPE;
    }

    public int toSecondOfDay() {
        return value.toSecondOfDay();
    }
}
