// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util;

/** A floating point number shown with the given decimal digits. */
public class DoubleNumber extends Number {

    private final double value;
    private final int decimals;

    public DoubleNumber(double value, int decimals) {
        this.value = value;
        this.decimals = decimals;
    }

    @Override
    public int intValue() {
        return (int) value;
    }

    @Override
    public long longValue() {
        return (long) value;
    }

    @Override
    public float floatValue() {
        return (float) value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DoubleNumber && ((DoubleNumber) o).value == value;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value);
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.GERMANY, "%." + decimals + "f", value);
    }
}
