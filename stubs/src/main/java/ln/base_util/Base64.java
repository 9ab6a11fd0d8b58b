// Stand-in for the host platform: only what this project calls.
package ln.base_util;

/** Base64 coding. */
public final class Base64 {

    private Base64() {
    }

    public static byte[] decode(String text) throws Base64FormatException {
        try {
            return java.util.Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new Base64FormatException(e.getMessage());
        }
    }

    /** The Base64 text of the data, as its (ASCII) bytes. */
    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }

    public static byte[] decode(byte[] text) throws Base64FormatException {
        return decode(new String(text, java.nio.charset.StandardCharsets.US_ASCII));
    }

    /** Text that is no Base64. */
    public static class Base64FormatException extends Exception {
        public Base64FormatException(String message) {
            super(message);
        }
    }
}
