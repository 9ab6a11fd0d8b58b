// Stand-in for the host platform: only what this project calls.
package ln.base_data;

/** A decoding error: the text or stream was read, but its value is not valid. */
public class InvalidDataException extends ln.base_encode.DecodingException {

    public static InvalidDataException notConvertable(Data data) {
        return new InvalidDataException("Not convertable: " + data);
    }

    public InvalidDataException(String message) {
        super(message);
    }
}
