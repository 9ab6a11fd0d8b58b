// Stand-in for the host platform: only what this project calls.
package calnolio.service.excel;

/** A workbook could not be written or read. */
public class ExcelException extends Exception {

    public ExcelException(String message, Throwable cause) {
        super(message, cause);
    }

    public ExcelException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
