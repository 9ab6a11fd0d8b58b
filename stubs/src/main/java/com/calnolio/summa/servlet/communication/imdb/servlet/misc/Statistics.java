// Stand-in for the host platform: the host's statistics servlet, plain.
package com.calnolio.summa.servlet.communication.imdb.servlet.misc;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.TreeMap;

/**
 * Stand-in internal: the model statistics as JSON, merged from every StatisticsProviderService,
 * with the keys of each map in order. Runs in a read transaction of the current database.
 */
public final class Statistics {

    private Statistics() {
    }

    public static String generateJSON() {
        Map<String, Object> statistics = new TreeMap<>();
        for (StatisticsProviderService provider : ServiceLoader.load(StatisticsProviderService.class)) {
            statistics.putAll(provider.generateStatistics());
        }
        StringBuilder json = new StringBuilder();
        write(json, statistics);
        return json.toString();
    }

    private static void write(StringBuilder json, Object value) {
        if (value instanceof Map) {
            json.append('{');
            Iterator<? extends Map.Entry<?, ?>> entries = new TreeMap<>((Map<?, ?>) value).entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<?, ?> entry = entries.next();
                write(json, String.valueOf(entry.getKey()));
                json.append(':');
                write(json, entry.getValue());
                json.append(entries.hasNext() ? "," : "");
            }
            json.append('}');
        } else if (value instanceof Iterable) {
            json.append('[');
            Iterator<?> items = ((Iterable<?>) value).iterator();
            while (items.hasNext()) {
                write(json, items.next());
                json.append(items.hasNext() ? "," : "");
            }
            json.append(']');
        } else if (value instanceof Number || value instanceof Boolean || value == null) {
            json.append(value);
        } else {
            json.append('"');
            for (char c : value.toString().toCharArray()) {
                json.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            json.append('"');
        }
    }
}
