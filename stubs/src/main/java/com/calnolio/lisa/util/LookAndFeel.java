// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util;

import java.awt.Color;

public final class LookAndFeel {

    public static final Color COLOR_BORDER_BLUE = new Color(0x7a, 0x9c, 0xc8);

    private LookAndFeel() {
    }
}
