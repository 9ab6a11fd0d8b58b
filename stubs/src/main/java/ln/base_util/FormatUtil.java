// Stand-in for the host platform: only what this project calls.
package ln.base_util;

public final class FormatUtil {

    private FormatUtil() {
    }

    /** The text with zeros in front up to the length. */
    public static String fillLeadingZero(String text, int length) {
        StringBuilder result = new StringBuilder(text);
        while (result.length() < length) {
            result.insert(0, '0');
        }
        return result.toString();
    }
}
