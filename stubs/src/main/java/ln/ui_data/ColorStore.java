// Stand-in for the host platform: only what this project calls.
package ln.ui_data;

import java.awt.Color;

/** The host's named colours. */
public final class ColorStore {

    public static final Color ALICE_BLUE = new Color(0xF0F8FF);

    private ColorStore() {
    }
}
