// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.communication.framework;

import ln.base_data.Data;
import ln.base_data.exception.LNException;

/** A servlet call failed; unchecked, as the callers catch it where nothing declares it and rethrow it undeclared. */
public class ServerAccessException extends RuntimeException {

    private final Data messageData;

    public ServerAccessException(Data message) {
        super(message == null ? null : message.toString());
        this.messageData = message;
    }

    /** The cause's message is its message, as the user reads it. */
    public ServerAccessException(Throwable cause) {
        super(String.valueOf(LNException.getMessageDataFrom(cause)), cause);
        this.messageData = LNException.getMessageDataFrom(cause);
    }

    public Data getMessageData() {
        return messageData;
    }
    private String errorCode;
    private Object errorObject;

    /** A failure the client can tell by its code, with an object that describes it. */
    public ServerAccessException(Data message, String errorCode, Object errorObject) {
        this(message);
        this.errorCode = errorCode;
        this.errorObject = errorObject;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Object getErrorObject() {
        return errorObject;
    }
}
