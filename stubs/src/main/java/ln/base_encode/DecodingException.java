// Stand-in for the host platform: only what this project calls.
package ln.base_encode;

public class DecodingException extends java.io.IOException {

    public DecodingException(String message) {
        super(message);
    }

    public DecodingException(Throwable cause) {
        super(cause);
    }
}
