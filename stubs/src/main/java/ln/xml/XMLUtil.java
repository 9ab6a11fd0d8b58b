// Stand-in for the host platform: only what this project calls.
package ln.xml;

import ln.base_data.SimpleData;
import ln.base_data.other.UUID;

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

    public static long getLong(LNElement element, String name, long defaultValue) {
        return containsAttribute(element, name) ? getLong(element, name) : defaultValue;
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

    public static String toString(UUID value) {
        return value == null ? null : value.encode();
    }

    public static String toString(double value) {
        return Double.toString(value);
    }

    public static double getDouble(LNElement element, String name) {
        try {
            return Double.parseDouble(getString(element, name));
        } catch (NumberFormatException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The UUID of the attribute, NIL where it is missing. */
    public static UUID getUUIDOrNIL(LNElement element, String name) {
        UUID uuid = getUUIDOrNull(element, name);
        return uuid == null ? UUID.NIL : uuid;
    }

    public static UUID getUUIDOrNull(LNElement element, String name) {
        String value = element.getValue(name);
        if (value == null || value.isEmpty()) {
            return null;
        }
        if (value.charAt(0) != '+' && value.charAt(0) != '-') {
            return UUID.fromString(value);
        }
        try {
            UUID uuid = UUID.TYPE.decode(value);
            return uuid.isNIL() ? null : uuid;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The attribute decoded as data of the type; a missing or malformed value is an IllegalArgumentException. */
    public static <D extends SimpleData<V>, V> D decodeThrowIAE(SimpleData.Type<D, V> type, LNElement element, String name) {
        String value = element.getValue(name);
        if (value == null) {
            throw new IllegalArgumentException("Attribute " + name + " missing in " + element.getName());
        }
        try {
            return type.decode(value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A name as the model keeps it: without leading and trailing blanks, inner runs of blanks as one. */
    public static String enhanceName(String name) {
        return name == null ? null : name.trim().replaceAll("\\s+", " ");
    }

    /** The attribute's text as bytes (ASCII texts such as Base64 stay as they are). */
    public static byte[] getByteArray(LNElement element, String name) {
        return getString(element, name).getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    public static javax.xml.parsers.SAXParser createSAXParser() throws javax.xml.parsers.ParserConfigurationException, org.xml.sax.SAXException {
        return javax.xml.parsers.SAXParserFactory.newInstance().newSAXParser();
    }
}
