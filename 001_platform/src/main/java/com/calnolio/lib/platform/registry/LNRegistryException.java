package com.calnolio.lib.platform.registry;

/**
 * Single checked exception type for every registry failure, carrying either a message or the
 * wrapped cause.
 */
public class LNRegistryException extends Exception {

    public LNRegistryException(String message) {
        super(message);
    }

    public LNRegistryException(Throwable cause) {
        super(cause);
    }
}
