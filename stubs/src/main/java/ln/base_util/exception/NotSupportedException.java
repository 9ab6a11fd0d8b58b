// Stand-in for the host platform: only what this project calls.
package ln.base_util.exception;

public class NotSupportedException extends Exception {

    public NotSupportedException() {
    }
}
