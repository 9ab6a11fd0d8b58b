// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.communication.framework;

import ln.base_data.Data;
import ln.base_data.exception.LNException;

public class ServerAccessException extends LNException {

    public ServerAccessException(Data message) {
        super(message);
    }

    public ServerAccessException(Throwable cause) {
        super(cause);
    }
}
