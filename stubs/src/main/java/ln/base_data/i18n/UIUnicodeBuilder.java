// Stand-in for the host platform: only what this project calls.
package ln.base_data.i18n;

/** The builders of user interface texts. */
public final class UIUnicodeBuilder {

    private UIUnicodeBuilder() {
    }

    /** A text whose placeholders are being filled. */
    public interface ParamPart {

        ParamPart param(String key, Object value);

        UIData build();
    }
}
