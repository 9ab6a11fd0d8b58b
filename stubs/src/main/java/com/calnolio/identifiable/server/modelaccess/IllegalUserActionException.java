// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.server.modelaccess;

import ln.base_data.Data;

/** A user's request that the model refuses; the message is for the user. */
public class IllegalUserActionException extends RuntimeException {

    private final Data messageData;

    public IllegalUserActionException(Data messageData) {
        super(String.valueOf(messageData));
        this.messageData = messageData;
    }

    public Data getMessageData() {
        return messageData;
    }
}
