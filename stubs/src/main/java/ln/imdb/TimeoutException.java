// Stand-in for the host platform: only what this project calls.
package ln.imdb;

public class TimeoutException extends Exception {

    public TimeoutException(Throwable cause) {
        super(cause);
    }
}
