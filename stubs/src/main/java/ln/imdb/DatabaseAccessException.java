// Stand-in for the host platform: only what this project calls.
package ln.imdb;

public class DatabaseAccessException extends Exception {

    public DatabaseAccessException(Throwable cause) {
        super(cause);
    }
}
