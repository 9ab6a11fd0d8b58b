// Stand-in for the host platform: only what this project calls.
package ln.base_util;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
    /** Equal, null equal to null. */
    public static boolean equalStrings(String a, String b) {
        return java.util.Objects.equals(a, b);
    }

    /** Both null, or equal but for case. */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
