// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.periodrangechooser;

import com.calnolio.lisa.time.Periodicity;

/** How many periods may be chosen (-1 for any number). */
public final class PeriodRangeChooserConfig {

    private final int maxPeriodCount;
    private final Periodicity periodicity;

    private PeriodRangeChooserConfig(int maxPeriodCount, Periodicity periodicity) {
        this.maxPeriodCount = maxPeriodCount;
        this.periodicity = periodicity;
    }

    public static PeriodRangeChooserConfig createPeriodCountRestriction(int maxPeriodCount, Periodicity periodicity, byte options) {
        return new PeriodRangeChooserConfig(maxPeriodCount, periodicity);
    }

    public int getMaxPeriodCount() {
        return maxPeriodCount;
    }

    public Periodicity getPeriodicity() {
        return periodicity;
    }
}
