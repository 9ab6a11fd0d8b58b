// Stand-in for the host platform: only what this project calls.
package ln.base_data;

public class InvalidDataException extends Exception {

    public InvalidDataException(String message) {
        super(message);
    }
}
