// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.periodrangechooser;

import com.calnolio.lisa.time.Month;
import com.calnolio.lisa.time.MonthRange;
import com.calnolio.lisa.time.Periodicity;

/** The months to choose from and the month chosen. */
public final class PeriodRangeChooserModelState {

    private final MonthRange availableRange;
    private final Month selectedMonth;
    private final Periodicity periodicity;

    public PeriodRangeChooserModelState(MonthRange availableRange, Month selectedMonth, Periodicity periodicity) {
        this.availableRange = availableRange;
        this.selectedMonth = selectedMonth;
        this.periodicity = periodicity;
    }

    public MonthRange getAvailableRange() {
        return availableRange;
    }

    public Month getSelectedMonth() {
        return selectedMonth;
    }

    public Periodicity getPeriodicity() {
        return periodicity;
    }
}
