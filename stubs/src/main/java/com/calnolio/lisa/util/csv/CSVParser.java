// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util.csv;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads CSV rows: cells split by the separator; a cell that starts with the quote runs to the
 * closing quote, may hold separators and line breaks, and an escaped quote (the escape followed by
 * the quote) stands for a quote. Blank lines are skipped where asked.
 */
public class CSVParser {

    private final String separator;
    private final String quote;
    private final String escape;
    private final boolean skipEmptyLines;
    private final Reader reader;
    private int next = -2;

    public CSVParser(String separator, String quote, String escape, boolean trimHeader, boolean skipEmptyLines, Reader reader) {
        this.separator = separator;
        this.quote = quote;
        this.escape = escape;
        this.skipEmptyLines = skipEmptyLines;
        this.reader = reader;
    }

    private int peek() {
        try {
            if (next == -2) {
                next = reader.read();
            }
            return next;
        } catch (IOException e) {
            throw new CSVParserException(e);
        }
    }

    private int read() {
        int c = peek();
        next = -2;
        return c;
    }

    public boolean hasMoreValues() throws CSVParserException {
        while (skipEmptyLines && (peek() == '\n' || peek() == '\r')) {
            read();
        }
        return peek() != -1;
    }

    public List<String> nextColumnValues() throws CSVParserException {
        List<String> values = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        boolean cellStart = true;
        while (true) {
            int c = read();
            if (c == -1) {
                if (quoted) {
                    throw new CSVParserException("Missing closing quote");
                }
                break;
            }
            if (quoted) {
                if (escape.charAt(0) == c && peek() == quote.charAt(0) && !escape.equals(quote)) {
                    cell.append((char) read());
                } else if (c == quote.charAt(0)) {
                    if (escape.equals(quote) && peek() == quote.charAt(0)) {
                        cell.append((char) read());
                    } else {
                        quoted = false;
                    }
                } else {
                    cell.append((char) c);
                }
            } else if (cellStart && c == quote.charAt(0)) {
                quoted = true;
            } else if (c == separator.charAt(0)) {
                values.add(cell.toString());
                cell.setLength(0);
                cellStart = true;
                continue;
            } else if (c == '\n' || c == '\r') {
                if (c == '\r' && peek() == '\n') {
                    read();
                }
                break;
            } else {
                cell.append((char) c);
            }
            cellStart = false;
        }
        values.add(cell.toString());
        return values;
    }
}
