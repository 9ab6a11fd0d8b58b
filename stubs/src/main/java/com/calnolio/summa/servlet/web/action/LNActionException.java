// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.servlet.web.action;

import ln.base_data.Data;

/** Why a web action (a structure or facts import or export) failed; its message is for the user. */
public class LNActionException extends RuntimeException {

    private final Data messageData;

    private LNActionException(Data messageData, Throwable cause) {
        super(messageData == null ? null : messageData.toString(), cause);
        this.messageData = messageData;
    }

    public static LNActionException createInternalError(Data message) {
        return new LNActionException(message, null);
    }

    public static LNActionException createInternalError(Data message, Throwable cause) {
        return new LNActionException(message, cause);
    }

    public Data getMessageData() {
        return messageData;
    }
}
