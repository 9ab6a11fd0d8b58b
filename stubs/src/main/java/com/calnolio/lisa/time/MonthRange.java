// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.time;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.time.point.Date;

/** The months from the first to the last, both included. */
public final class MonthRange implements Serializable {

    private final Month firstMonth;
    private final Month lastMonth;

    public MonthRange(Month firstMonth, Month lastMonth) {
        this.firstMonth = firstMonth;
        this.lastMonth = lastMonth;
    }

    public Month getFirstMonth() {
        return firstMonth;
    }

    public Month getLastMonth() {
        return lastMonth;
    }

    public List<Month> getMonths() {
        List<Month> months = new ArrayList<>();
        for (Month m = firstMonth; m.compareTo(lastMonth) <= 0; m = m.next()) {
            months.add(m);
        }
        return months;
    }

    public boolean contains(Date day) {
        Month month = Month.create(day.getYear(), day.getMonth());
        return month.compareTo(firstMonth) >= 0 && month.compareTo(lastMonth) <= 0;
    }

    @Override
    public String toString() {
        return firstMonth + " - " + lastMonth;
    }
}
