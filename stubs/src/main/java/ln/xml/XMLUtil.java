// Stand-in for the host platform: only what this project calls.
package ln.xml;

/** Attribute access; a missing or malformed number is an IllegalStateException. */
public final class XMLUtil {

    private XMLUtil() {
    }

    public static boolean containsAttribute(LNElement element, String name) {
        return name != null && element.getValue(name) != null;
    }

    public static String getString(LNElement element, String name) {
        String value = element.getValue(name);
        if (value == null) {
            throw new IllegalStateException("Attribute " + name + " missing in " + element.getName());
        }
        return value;
    }

    public static String getString(LNElement element, String name, String defaultValue) {
        return containsAttribute(element, name) ? element.getValue(name) : defaultValue;
    }

    public static int getInteger(LNElement element, String name) {
        try {
            return Integer.parseInt(getString(element, name));
        } catch (NumberFormatException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int getInteger(LNElement element, String name, int defaultValue) {
        return containsAttribute(element, name) ? getInteger(element, name) : defaultValue;
    }

    public static long getLong(LNElement element, String name) {
        try {
            return Long.parseLong(getString(element, name));
        } catch (NumberFormatException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toString(String value) {
        return value;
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

    public static boolean getBoolean(LNElement element, String name, boolean defaultValue) {
        return containsAttribute(element, name) ? Boolean.parseBoolean(element.getValue(name)) : defaultValue;
    }
}
