// Stand-in for the host platform: only what this project calls.
package calnolio.service.excel;

/** An Excel file could not be read or written. */
public class ExcelException extends Exception {

    public ExcelException(String message, Throwable cause) {
        super(message, cause);
    }

    public ExcelException(String message) {
        super(message);
    }

    public ExcelException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
