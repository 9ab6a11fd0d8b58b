// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util;

import java.awt.Color;

public final class LookAndFeel {

    public static final Color COLOR_BORDER_BLUE = new Color(0x7a, 0x9c, 0xc8);

    private LookAndFeel() {
    }
    public static final java.awt.Font FONT_STANDARD = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 12);
    public static final java.awt.Font FONT_STANDARD_BOLD = FONT_STANDARD.deriveFont(java.awt.Font.BOLD);
}
