// Stand-in for the host platform: only what this project calls.
package ln.xml;

/** Attribute values as text and back. */
public final class XMLUtil {

    private XMLUtil() {
    }

    public static String toString(int value) {
        return Integer.toString(value);
    }

    public static String toString(long value) {
        return Long.toString(value);
    }

    public static String toString(boolean value) {
        return Boolean.toString(value);
    }

    /** The attribute's value, null when it is missing. */
    public static String getString(LNElement element, String name) {
        return element.attribute(name);
    }

    public static int getInteger(LNElement element, String name) {
        String value = element.attribute(name);
        if (value == null) {
            throw new IllegalArgumentException("Missing attribute " + name);
        }
        return Integer.parseInt(value);
    }

    public static boolean getBoolean(LNElement element, String name, boolean defaultValue) {
        String value = element.attribute(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
