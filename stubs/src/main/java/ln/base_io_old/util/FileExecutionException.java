// Stand-in for the host platform: only what this project calls.
package ln.base_io_old.util;

import ln.base_data.Data;
import ln.base_data.exception.LNException;

public class FileExecutionException extends LNException {

    public FileExecutionException(Throwable cause) {
        super(cause);
    }

    public FileExecutionException(Data message) {
        super(message);
    }
}
