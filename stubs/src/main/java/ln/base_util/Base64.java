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

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /** Text that is no Base64. */
    public static class Base64FormatException extends Exception {
        public Base64FormatException(String message) {
            super(message);
        }
    }
}
