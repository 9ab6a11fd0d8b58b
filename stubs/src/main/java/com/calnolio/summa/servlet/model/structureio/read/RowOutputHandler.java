// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.servlet.model.structureio.read;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Collects the rows of an export: the current row's values by column, written as a row of the
 * output columns. A filter names the value a column must have: a value that differs is refused as
 * it is set, and a row whose filter columns do not hold their values is skipped, but for the
 * columns a writer marked as already matched for the element.
 */
public class RowOutputHandler {

    /** The value does not pass the column's filter. */
    public static class OutputRowFilteredException extends RuntimeException {
    }

    private final List<String> columns;
    private final Map<String, String> filters;
    private final Map<String, Object> values = new HashMap<>();
    private final Set<String> filterExceptionColumns = new HashSet<>();
    private final List<Map<String, String>> rows = new ArrayList<>();

    public RowOutputHandler(List<String> columns, Map<String, String> filters) {
        this.columns = columns;
        this.filters = filters;
    }

    public void setValue(String column, String value) throws OutputRowFilteredException {
        check(column, value);
        values.put(column, value);
    }

    /** The value is computed only where the row is written. */
    public void setValue(String column, Supplier<String> value) throws OutputRowFilteredException {
        if (filters.containsKey(column)) {
            check(column, value.get());
        }
        values.put(column, value);
    }

    private void check(String column, String value) throws OutputRowFilteredException {
        if (filters.containsKey(column) && !filterExceptionColumns.contains(column) && !filters.get(column).equals(value)) {
            throw new OutputRowFilteredException();
        }
    }

    public void clearValue(String column) {
        values.remove(column);
    }

    public boolean columnDependsOnFilter(String column) {
        return filters.containsKey(column);
    }

    public void addTemporaryFilterExceptionColumns(String... exceptionColumns) {
        filterExceptionColumns.addAll(Arrays.asList(exceptionColumns));
    }

    public void clearTemporaryFilterExceptionColumns() {
        filterExceptionColumns.clear();
    }

    /** Adds the current values as a row, unless a filter column does not hold its value. */
    public void writeOrSkipRow() {
        Map<String, String> row = new LinkedHashMap<>();
        for (String column : columns) {
            row.put(column, valueOf(column));
        }
        for (Map.Entry<String, String> filter : filters.entrySet()) {
            if (!filterExceptionColumns.contains(filter.getKey()) && !filter.getValue().equals(valueOf(filter.getKey()))) {
                return;
            }
        }
        rows.add(row);
    }

    @SuppressWarnings("unchecked")
    private String valueOf(String column) {
        Object value = values.get(column);
        return value instanceof Supplier ? ((Supplier<String>) value).get() : (String) value;
    }

    public List<Map<String, String>> getRows() {
        return rows;
    }
}
