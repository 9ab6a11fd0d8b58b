// Stand-in for the host platform: only what this project calls.
package ln.ui_x;

import java.util.function.Function;

/**
 * Stand-in internal: without a screen (headless) nobody answers a dialog. A test may set who does:
 * the answerer gets the XDialog (and may commit it), a file chooser's suggested File (and returns the
 * File to use) or an option pane's question text (and returns its Answer). Unanswered, a dialog
 * counts as cancelled.
 */
public final class HeadlessUser {

    private static Function<Object, Object> answerer = question -> null;

    private HeadlessUser() {
    }

    public static void set(Function<Object, Object> newAnswerer) {
        answerer = newAnswerer == null ? question -> null : newAnswerer;
    }

    public static Object answer(Object question) {
        return answerer.apply(question);
    }
}
