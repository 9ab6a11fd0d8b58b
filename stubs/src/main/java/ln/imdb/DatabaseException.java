// Stand-in for the host platform: only what this project calls.
package ln.imdb;

public class DatabaseException extends Exception {

    public DatabaseException(Throwable cause) {
        super(cause);
    }
}
