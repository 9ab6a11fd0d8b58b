// Stand-in for the host platform: only what this project calls.
package ln.base_encode;

import java.util.ArrayList;
import java.util.List;

/** Joins strings into one token string: each token as its length, ':' and its characters. */
public final class TokenEncodings {

    private TokenEncodings() {
    }

    public static String encodeTokens(String... tokens) {
        StringBuilder sb = new StringBuilder();
        for (String token : tokens) {
            sb.append(token.length()).append(':').append(token);
        }
        return sb.toString();
    }

    public static String[] decodeTokens(String str) throws DecodingException {
        List<String> tokens = new ArrayList<>();
        int pos = 0;
        try {
            while (pos < str.length()) {
                int colon = str.indexOf(':', pos);
                int length = Integer.parseInt(str.substring(pos, colon));
                tokens.add(str.substring(colon + 1, colon + 1 + length));
                pos = colon + 1 + length;
            }
        } catch (RuntimeException e) {
            throw new DecodingException("Broken token string: " + str);
        }
        return tokens.toArray(new String[0]);
    }

    public static String[] decodeTokens(String str, int expectedCount) throws DecodingException {
        String[] tokens = decodeTokens(str);
        if (tokens.length != expectedCount) {
            throw new DecodingException("Expected " + expectedCount + " tokens but found " + tokens.length);
        }
        return tokens;
    }
}
