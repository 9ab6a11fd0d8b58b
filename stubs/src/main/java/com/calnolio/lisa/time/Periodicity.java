// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.time;

import java.io.Serializable;

/** Periods of a number of months; a period is the run of them that holds a month range's first month. */
public final class Periodicity implements Serializable {

    private final int months;

    Periodicity(int months) {
        this.months = months;
    }

    /** The periods that the range touches, as one period range. */
    public Period convertPeriod(MonthRange range) {
        Month first = range.getFirstMonth();
        int startOffset = (first.getMonthOfYear() - 1) % months;
        Month start = Month.create(first.getYear(), first.getMonthOfYear() - startOffset);
        Month last = range.getLastMonth();
        int endOffset = months - 1 - (last.getMonthOfYear() - 1) % months;
        Month end = Month.create(last.getYear(), last.getMonthOfYear() + endOffset);
        return new Period(new MonthRange(start, end));
    }

    /** A run of whole periods. */
    public static final class Period {

        private final MonthRange range;

        Period(MonthRange range) {
            this.range = range;
        }

        public MonthRange toMonthRange() {
            return range;
        }
    }
}
