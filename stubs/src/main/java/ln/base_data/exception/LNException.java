// Stand-in for the host platform: only what this project calls.
package ln.base_data.exception;

import ln.base_data.Data;
import ln.base_data.text.Text;

public class LNException extends Exception {

    private final Data messageData;

    public LNException(Data messageData) {
        super(messageData == null ? null : messageData.toString());
        this.messageData = messageData;
    }

    public LNException(Throwable cause) {
        super(cause);
        this.messageData = getMessageDataFrom(cause);
    }

    public Data getMessageData() {
        return messageData;
    }

    /** The message of an LNException as it was given, of any other throwable as text. */
    public static Data getMessageDataFrom(Throwable t) {
        if (t instanceof LNException) {
            return ((LNException) t).getMessageData();
        }
        return Text.safeValueOf(t == null ? null : t.getMessage() == null ? t.toString() : t.getMessage());
    }
}
