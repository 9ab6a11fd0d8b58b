// Stand-in for the host platform: only what this project calls.
package ln.base_data.time.point;

import java.time.Instant;

import ln.base_data.SimpleData;

/** A point in time, in milliseconds since the epoch. */
public final class UTC extends SimpleData<Long> {

    public static final UTC NIL = new UTC(null);
    public static final SimpleData.Type<UTC, Long> TYPE = new SimpleData.Type<>(90, NIL, "UTC", UTC::new, Long::valueOf);

    private UTC(Long millis) {
        super(millis);
    }

    public static UTC now() {
        return new UTC(System.currentTimeMillis());
    }

    @Override
    public SimpleData.Type<UTC, Long> getDataType() {
        return TYPE;
    }

    @Override
    public String toString() {
        return value == null ? "" : Instant.ofEpochMilli(value).toString();
    }

    /** Milliseconds since 1970. */
    public long getMillis() {
        return value;
    }

    /** The point of time in the local time zone. */
    public DateTime toLocalDateTime() {
        if (isNIL()) {
            return DateTime.NIL;
        }
        java.time.LocalDateTime local = java.time.LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(getMillis()), java.time.ZoneId.systemDefault());
        return DateTime.valueOf(Date.TYPE.valueOf(local.toLocalDate()), TimeOfDay.TYPE.valueOf(local.toLocalTime().withNano(0)));
    }
}
