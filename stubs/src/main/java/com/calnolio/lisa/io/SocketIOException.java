// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.io;

import java.io.IOException;

/** A connection failed. */
public class SocketIOException extends IOException {

    public SocketIOException(String message) {
        super(message);
    }
}
