// Stand-in for the host platform: only what this project calls.
package ln.base_util;

/** Text encodings of the host's file formats. */
public final class EncodingUtil {

    private EncodingUtil() {
    }

    /**
     * A CSV cell's text: decoded (the escapes \t, \n, \r and \\ written for characters a cell
     * cannot hold become them again), or encoded the other way.
     */
    public static String replaceCharactersForCSV(String text, boolean decode) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (decode && c == '\\' && i + 1 < text.length()) {
                char next = text.charAt(++i);
                result.append(next == 't' ? '\t' : next == 'n' ? '\n' : next == 'r' ? '\r' : next);
            } else if (!decode && (c == '\\' || c == '\t' || c == '\n' || c == '\r')) {
                result.append('\\').append(c == '\t' ? 't' : c == '\n' ? 'n' : c == '\r' ? 'r' : '\\');
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
