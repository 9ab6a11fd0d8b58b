// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util;

/** A whole number. */
public class NaturalFormattedNumber extends FormattedNumber {

    public NaturalFormattedNumber(long value, boolean grouping) {
        super(value, 0, grouping);
    }
}
