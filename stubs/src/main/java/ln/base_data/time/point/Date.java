// Stand-in for the host platform: only what this project calls.
package ln.base_data.time.point;

import java.time.LocalDate;

import ln.base_data.SimpleData;

/** A calendar day. */
public final class Date extends SimpleData<LocalDate> {

    public static final Date NIL = new Date(null);
    public static final SimpleData.Type<Date, LocalDate> TYPE = new SimpleData.Type<>(74, NIL, "Date", Date::new, LocalDate::parse);

    private Date(LocalDate value) {
        super(value);
    }

    public static Date valueOf(int year, int month, int day) {
        return new Date(LocalDate.of(year, month, day));
    }

    @Override
    public SimpleData.Type<Date, LocalDate> getDataType() {
        return TYPE;
    }

    /** The day as the number yyyyMMdd. */
    public int getDateAsInteger() {
        return value.getYear() * 10000 + value.getMonthValue() * 100 + value.getDayOfMonth();
    }

    public static Date today() {
        return new Date(LocalDate.now());
    }

    public boolean isBefore(Date other) {
        return value.isBefore(other.value);
    }

    public boolean isAfter(Date other) {
        return value.isAfter(other.value);
    }

    public int getYear() {
        return value.getYear();
    }

    /** 1 to 12. */
    public int getMonth() {
        return value.getMonthValue();
    }

    public int getDay() {
        return value.getDayOfMonth();
    }
}
