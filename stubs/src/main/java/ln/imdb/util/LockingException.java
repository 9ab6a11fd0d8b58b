// Stand-in for the host platform: only what this project calls.
package ln.imdb.util;

import ln.base_data.Data;
import ln.base_data.exception.LNException;

/** An object is locked by someone else. */
public class LockingException extends LNException {

    public LockingException(Data message) {
        super(message);
    }

    public LockingException(Throwable cause) {
        super(cause);
    }
}
