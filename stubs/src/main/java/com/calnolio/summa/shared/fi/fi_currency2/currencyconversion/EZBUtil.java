// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared.fi.fi_currency2.currencyconversion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import com.calnolio.lisa.time.MonthRange;

import ln.base_data.time.point.Date;

/**
 * Exchange rates from the central bank's reference rates: per day, the units of each currency that
 * one euro buys. A rate between two currencies is the ratio of their euro rates.
 */
public final class EZBUtil {

    private static final String EURO = "EUR";

    private EZBUtil() {
    }

    /** The days that lie in the months of the range, in order. */
    public static SortedMap<Date, Map<String, String>> getEntriesForMonthRange(MonthRange range, Map<Date, Map<String, String>> entries) {
        SortedMap<Date, Map<String, String>> result = new TreeMap<>();
        entries.forEach((day, rates) -> {
            if (range.contains(day)) {
                result.put(day, rates);
            }
        });
        return result;
    }

    /** The units of the currency that one unit of the base currency buys on the day; null where a rate is missing. */
    private static Double rateOn(String base, String currency, Map<String, String> rates) {
        Double baseRate = euroRate(base, rates);
        Double currencyRate = euroRate(currency, rates);
        return baseRate == null || currencyRate == null || baseRate == 0 ? null : currencyRate / baseRate;
    }

    private static Double euroRate(String currency, Map<String, String> rates) {
        if (EURO.equals(currency)) {
            return 1d;
        }
        String rate = rates.get(currency);
        try {
            return rate == null ? null : Double.valueOf(rate.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The mean of the days' rates (with monthly averages: the mean of each month's mean); 0 without any. */
    public static double calculateAverageRateFor(String base, String currency, boolean monthlyAverages, SortedMap<Date, Map<String, String>> entries) {
        Map<Integer, List<Double>> byMonth = new TreeMap<>();
        entries.forEach((day, rates) -> {
            Double rate = rateOn(base, currency, rates);
            if (rate != null) {
                byMonth.computeIfAbsent(monthlyAverages ? day.getYear() * 100 + day.getMonth() : 0, m -> new ArrayList<>()).add(rate);
            }
        });
        return byMonth.values().stream().mapToDouble(rates -> rates.stream().mapToDouble(Double::doubleValue).average().orElse(0))
                .average().orElse(0);
    }

    /** The rate on the last day that has one; 0 without any. */
    public static double calculateEndRate(String base, String currency, SortedMap<Date, Map<String, String>> entries) {
        List<Date> days = new ArrayList<>(entries.keySet());
        for (int i = days.size() - 1; i >= 0; i--) {
            Double rate = rateOn(base, currency, entries.get(days.get(i)));
            if (rate != null) {
                return rate;
            }
        }
        return 0;
    }
}
