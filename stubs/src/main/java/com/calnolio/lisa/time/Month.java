// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.time;

import java.io.Serializable;
import java.time.YearMonth;

/** A calendar month. */
public final class Month implements Comparable<Month>, Serializable {

    /** Periods of one month. */
    public static final Periodicity periodicity = new Periodicity(1);

    private final YearMonth value;

    private Month(YearMonth value) {
        this.value = value;
    }

    public static Month create(int year, int month) {
        return new Month(YearMonth.of(year, month));
    }

    public int getYear() {
        return value.getYear();
    }

    public int getMonthOfYear() {
        return value.getMonthValue();
    }

    public Month next() {
        return new Month(value.plusMonths(1));
    }

    @Override
    public int compareTo(Month o) {
        return value.compareTo(o.value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Month && ((Month) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return String.format("%02d/%d", getMonthOfYear(), getYear());
    }
}
