// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util;

/** Rounding of mantissas: halves go away from zero. */
public final class MathUtil {

    private MathUtil() {
    }

    public static long round(double value) {
        return value < 0 ? -Math.round(-value) : Math.round(value);
    }

    /** The mantissa with fromDigits decimal digits expressed with toDigits decimal digits, rounded. */
    public static long convert(long mantissa, int fromDigits, int toDigits) {
        if (toDigits >= fromDigits) {
            return mantissa * (long) Math.pow(10, toDigits - fromDigits);
        }
        long divisor = (long) Math.pow(10, fromDigits - toDigits);
        long quotient = mantissa / divisor;
        long rest = Math.abs(mantissa % divisor);
        return rest * 2 >= divisor ? quotient + Long.signum(mantissa) : quotient;
    }
}
