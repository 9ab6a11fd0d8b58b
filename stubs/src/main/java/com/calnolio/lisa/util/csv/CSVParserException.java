// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util.csv;

/** A CSV text that cannot be read. */
public class CSVParserException extends RuntimeException {

    public CSVParserException(String message) {
        super(message);
    }

    public CSVParserException(Throwable cause) {
        super(cause);
    }
}
