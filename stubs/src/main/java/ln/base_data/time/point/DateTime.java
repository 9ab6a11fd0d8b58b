// Stand-in for the host platform: only what this project calls.
package ln.base_data.time.point;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import ln.base_data.SimpleData;

/** A local date and time, in milliseconds since the epoch. */
public final class DateTime extends SimpleData<Long> {

    public static final DateTime NIL = new DateTime(null);
    public static final SimpleData.Type<DateTime, Long> TYPE = new SimpleData.Type<>(91, NIL, "DateTime", DateTime::new, Long::valueOf);

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss").withZone(ZoneId.systemDefault());

    private DateTime(Long millis) {
        super(millis);
    }

    public static DateTime now() {
        return new DateTime(System.currentTimeMillis());
    }

    @Override
    public SimpleData.Type<DateTime, Long> getDataType() {
        return TYPE;
    }

    @Override
    public String toString() {
        return value == null ? "" : FORMAT.format(Instant.ofEpochMilli(value));
    }

    public static DateTime valueOf(Date date, TimeOfDay time) {
        java.time.LocalDateTime dateTime = ((java.time.LocalDate) SimpleData.plainValue(date)).atTime((java.time.LocalTime) SimpleData.plainValue(time));
        return new DateTime(dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    private java.time.LocalDateTime local() {
        return java.time.LocalDateTime.ofInstant(Instant.ofEpochMilli(value), ZoneId.systemDefault());
    }

    public Date getDate() {
        return value == null ? Date.NIL : Date.TYPE.valueOf(local().toLocalDate());
    }

    public TimeOfDay getTimeOfDay() {
        return value == null ? TimeOfDay.NIL : TimeOfDay.TYPE.valueOf(local().toLocalTime().withNano(0));
    }
}
