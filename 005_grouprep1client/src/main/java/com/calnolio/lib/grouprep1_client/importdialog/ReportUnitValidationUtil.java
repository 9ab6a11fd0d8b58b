/*
 * Turns the text cells of import rows into days, times of day and fixed-point numbers, and throws
 * WriteFactsException quoting the cell when it cannot be read. Each method tries its formats in
 * order and returns on the first one that parses, so the order of the format arrays decides how
 * ambiguous input is read.
 */
package com.calnolio.lib.grouprep1_client.importdialog;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.lisa.util.FormattedNumber;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Calendar;

import ln.base_data.time.point.Date;
import ln.base_data.time.point.TimeOfDay;

/**
 * Parses the values of import rows as the server's fact import does, so the data quality step
 * reports what the import would refuse.
 */
final class ReportUnitValidationUtil {

    /**
     * German days (31.12.2024, also 1.2.2024) and ISO days (2024-12-31).
     */
    private static final DateTimeFormatter[] DAY_FORMATS = {
            DateTimeFormatter.ofPattern("d.M.uuuu").withResolverStyle(ResolverStyle.STRICT),
            DateTimeFormatter.ISO_LOCAL_DATE};

    /**
     * Three-part patterns come first: a parse stops after its pattern, so "H:m" would take
     * "10:20:30" and drop the seconds.
     */
    private static final String[] TIME_FORMATS = {"H:m:s", "H:m:ss", "HH:mm:s", "HH:mm:ss", "H:m", "HH:mm", "H:mm", "HH:m", "H", "HH"};

    private ReportUnitValidationUtil() {
    }

    /**
     * A null value becomes an empty string, which no format accepts, so it ends in the exception;
     * the message quotes the input before trimming.
     */
    static Date getDayFromString(String value) {
        String day = value == null ? "" : value.trim();
        // STRICT resolving rejects days that do not exist, so "29.02.2023" fails both formats
        // instead of rolling over to March.
        for (DateTimeFormatter format : DAY_FORMATS) {
            try {
                LocalDate date = LocalDate.parse(day, format);
                return Date.valueOf(date.getYear(), date.getMonthValue(), date.getDayOfMonth());
            } catch (DateTimeParseException e) {
                // try the next format
            }
        }
        throw new WriteFactsException("'" + value + "' is no day");
    }

    /**
     * Parentheses are dropped first, so "(10:30)" is read as "10:30".
     */
    static TimeOfDay getTimeFromString(String value, ValueEntryElement element, String columnName) {
        // A null value becomes an empty string, which every pattern refuses, so it ends in the
        // exception.
        String time = value == null ? "" : value.replaceAll("[()]", "");
        for (String format : TIME_FORMATS) {
            try {
                // The calendar and the SimpleDateFormat both use the default time zone, so the
                // hour read back is the hour that was parsed.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new SimpleDateFormat(format).parse(time));
                return TimeOfDay.valueOf(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
            } catch (ParseException e) {
                // try the next format
            }
        }
        throw new WriteFactsException("'" + value + "' in column '" + columnName + "' of '" + element.getIdentifier() + "' is no time");
    }

    /**
     * A number in plain decimal notation (sign, digits, one point, exponent), rounded to the
     * decimals: "12.345" with 2 decimals gives 1235 with 2 decimals.
     */
    static FormattedNumber getFormattedNumber(String value, int decimals) {
        try {
            // HALF_UP rounds halves away from zero, so "-0.5" with 0 decimals gives -1.
            // longValueExact throws ArithmeticException when the unscaled value does not fit a
            // long, and a null value throws NullPointerException on trim, so both end as the same
            // 'no number' exception.
            BigDecimal number = new BigDecimal(value.trim()).setScale(decimals, RoundingMode.HALF_UP);
            return new FormattedNumber(number.unscaledValue().longValueExact(), decimals, false);
        } catch (NumberFormatException | ArithmeticException | NullPointerException e) {
            throw new WriteFactsException("'" + value + "' is no number");
        }
    }

    /**
     * A value of an import row cannot be read as its column needs.
     */
    static class WriteFactsException extends RuntimeException {

        WriteFactsException(String message) {
            super(message);
        }
    }
}
