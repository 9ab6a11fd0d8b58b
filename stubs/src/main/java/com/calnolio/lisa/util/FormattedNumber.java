// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util;

import java.math.BigDecimal;
import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.text.Text;

/** A decimal number as a long mantissa and a count of decimal digits: 12345 with 2 digits is 123.45. */
public class FormattedNumber extends Number {

    private final long mantissa;
    private final int decimalDigits;
    private final boolean grouping;

    public FormattedNumber(long mantissa, int decimalDigits, boolean grouping) {
        this.mantissa = mantissa;
        this.decimalDigits = decimalDigits;
        this.grouping = grouping;
    }

    /** Stand-in internal: the typed number ("1234,5" or "1234.5") with the digits (as typed where negative); null for none; IllegalArgumentException for no number. */
    public static FormattedNumber valueOf(String text, int digits) {
        if (text == null || text.isBlank()) {
            return null;
        }
        try {
            BigDecimal number = new BigDecimal(text.trim().replace(',', '.'));
            number = number.setScale(digits < 0 ? Math.max(number.scale(), 0) : digits, java.math.RoundingMode.HALF_UP);
            return new FormattedNumber(number.unscaledValue().longValueExact(), number.scale(), false);
        } catch (ArithmeticException | NumberFormatException e) {
            throw new IllegalArgumentException("'" + text.trim() + "' ist keine Zahl.");
        }
    }

    /** The mantissa. */
    @Override
    public long longValue() {
        return mantissa;
    }

    @Override
    public int intValue() {
        return (int) mantissa;
    }

    @Override
    public float floatValue() {
        return (float) doubleValue();
    }

    @Override
    public double doubleValue() {
        return BigDecimal.valueOf(mantissa, decimalDigits).doubleValue();
    }

    public Data toData() {
        return Text.valueOf(toString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FormattedNumber && ((FormattedNumber) o).mantissa == mantissa && ((FormattedNumber) o).decimalDigits == decimalDigits;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mantissa, decimalDigits);
    }

    @Override
    public String toString() {
        return grouping ? String.format("%,." + decimalDigits + "f", BigDecimal.valueOf(mantissa, decimalDigits))
                        : BigDecimal.valueOf(mantissa, decimalDigits).toPlainString();
    }

    public int getDecimals() {
        return decimalDigits;
    }

    /** The third flag given at creation. */
    public boolean isShowZero() {
        return grouping;
    }
}
