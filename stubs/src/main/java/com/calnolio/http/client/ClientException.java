// Stand-in for the host platform: only what this project calls.
package com.calnolio.http.client;

/** A request could not be sent or answered. */
public class ClientException extends Exception {

    public ClientException(Throwable cause) {
        super(cause);
    }
}
