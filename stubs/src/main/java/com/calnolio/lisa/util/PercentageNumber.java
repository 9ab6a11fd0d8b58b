// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util;

/** A percentage as a fraction: 125 with 3 digits is 0.125, shown as 12.5 %. */
public class PercentageNumber extends FormattedNumber {

    /** The last flag says whether the percent sign is shown; the stand-in shows numbers plainly. */
    public PercentageNumber(long mantissa, int decimalDigits, boolean grouping, boolean showPercentSign) {
        super(mantissa, decimalDigits, grouping);
    }
}
