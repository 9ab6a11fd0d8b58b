// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.report;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.calnolio.lisa.util.FormattedNumber;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

/** A table of values for display: columns with headers of one or more levels, rows of cells, sum rows. */
public class SimpleTableReport implements Serializable {

    private final List<Column> columns = new ArrayList<>();
    private final List<Row> rows = new ArrayList<>();

    public Column addColumn(byte type, Data[] headers, boolean sum) {
        return addColumn(type, headers, null, sum, false);
    }

    public Column addColumn(byte type, Data[] headers, int[] spans, boolean sum) {
        return addColumn(type, headers, spans, sum, false);
    }

    public Column addColumn(byte type, Data[] headers, int[] spans, boolean sum, boolean hidden) {
        Column column = new Column(type, headers, spans, sum);
        columns.add(column);
        return column;
    }

    public Row addRow() {
        Row row = new Row(false);
        rows.add(row);
        return row;
    }

    /** A row of the sums of the rows above it: in each column, the sum of its numbers (FormattedNumber), else empty. */
    public Row addSumRow() {
        Row row = new Row(true);
        for (int column = 0; column < columns.size(); column++) {
            BigDecimal sum = null;
            for (Row above : rows) {
                Object value = column < above.cells.size() ? above.cells.get(column).getValue() : null;
                if (value instanceof FormattedNumber number) {
                    sum = BigDecimal.valueOf(number.longValue(), number.getDecimals()).add(sum == null ? BigDecimal.ZERO : sum);
                }
            }
            row.addValue(sum == null ? "" : new FormattedNumber(sum.unscaledValue().longValueExact(), sum.scale(), true));
        }
        rows.add(row);
        return row;
    }

    public void setHeadLine(UIText headLine) {
    }

    /** A report without columns and rows. */
    public static final SimpleTableReport EMPTY = new SimpleTableReport();

    public int getRowCount() {
        return rows.size();
    }

    public void setColumnKey(int column, String key) {
        columns.get(column).setKey(key);
    }

    public List<Column> getColumns() {
        return columns;
    }

    public List<Row> getRows() {
        return rows;
    }

    public void addLeftColumn(Data title) {
        addColumn((byte) 1, new Data[]{title}, false);
    }

    /** Stand-in internal: the column titles (innermost header) and cell texts. */
    public String[] getColumnNames() {
        return columns.stream().map(c -> String.valueOf(c.headers[c.headers.length - 1])).toArray(String[]::new);
    }

    /** A column: its type, its header per level (outermost first) with their spans, whether it sums up. */
    public static class Column implements Serializable {

        private final byte type;
        private final Data[] headers;
        private final int[] spans;
        private final boolean sum;
        private Object key;

        Column(byte type, Data[] headers, int[] spans, boolean sum) {
            this.type = type;
            this.headers = headers.clone();
            this.spans = spans == null ? null : spans.clone();
            this.sum = sum;
        }

        public void setKey(Object key) {
            this.key = key;
        }

        public Object getKey() {
            return key;
        }

        public List<Data> getHeaders() {
            return Arrays.asList(headers);
        }
    }

    /** A row: a key for its state and one cell per column, in column order. */
    public class Row implements Serializable {

        private final List<Cell> cells = new ArrayList<>();
        private String key;

        Row(boolean sumRow) {
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        /** A first cell with the row's number. */
        public void addRowIndex() {
            addValue(rows.indexOf(this) + 1);
        }

        public void addValue(Object value) {
            addValue(value, Symbol.NIL, null);
        }

        public void addValue(Object value, Symbol symbol, String link) {
            addValue(value, symbol, link, false, null);
        }

        public void addValue(Object value, Symbol symbol, String link, boolean bold, Data toolTip) {
            cells.add(new Cell(value, symbol, link, toolTip));
        }

        private Object keyObject;

        /** A key of any kind (the viewer's getRowKey gives it back). */
        public void setKey(Object key) {
            this.keyObject = key;
            this.key = key == null ? null : key.toString();
        }

        public Object getKeyObject() {
            return keyObject != null ? keyObject : key;
        }

        public List<Cell> getCells() {
            return cells;
        }
    }

    /** A cell: its value, symbol, link and tool tip. */
    public static class Cell implements Serializable {

        private final Object value;
        private final Symbol symbol;
        private final String link;
        private final Data toolTip;

        Cell(Object value, Symbol symbol, String link, Data toolTip) {
            this.value = value;
            this.symbol = symbol;
            this.link = link;
            this.toolTip = toolTip;
        }

        public Object getValue() {
            return value;
        }

        public Symbol getSymbol() {
            return symbol;
        }

        public String getLink() {
            return link;
        }

        public Data getToolTip() {
            return toolTip;
        }
    }
}
