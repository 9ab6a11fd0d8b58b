// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.time;

/** The months of the host's time dimension. */
public final class PeriodModel {

    private final MonthRange months;

    public PeriodModel(MonthRange months) {
        this.months = months;
    }

    public MonthRange getMonthRange() {
        return months;
    }
}
