// Stand-in for the host platform: only what this project calls.
package ln.base_data.exception;

import java.io.IOException;

import ln.base_data.Data;

public class LNIOException extends IOException {

    private final Data messageData;

    public LNIOException(Data messageData) {
        super(messageData == null ? null : messageData.toString());
        this.messageData = messageData;
    }

    public Data getMessageData() {
        return messageData;
    }
}
