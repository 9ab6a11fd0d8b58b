// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util;

import java.awt.Color;

public final class LookAndFeel {

    public static final Color COLOR_BORDER_BLUE = new Color(0x7a, 0x9c, 0xc8);

    private LookAndFeel() {
    }
    public static final java.awt.Font FONT_STANDARD = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 12);
    public static final java.awt.Font FONT_STANDARD_BOLD = FONT_STANDARD.deriveFont(java.awt.Font.BOLD);
    public static final java.awt.Font FONT_STANDARD_ITALIC = FONT_STANDARD.deriveFont(java.awt.Font.ITALIC);
    public static final Color COLOR_BORDER_LIGHT_GREY = new Color(0xd0, 0xd0, 0xd0);
    public static final Color COLOR_FOREGROUND_RED = new Color(0xcc, 0x00, 0x00);
    public static final Color COLOR_FOREGROUND_GREY = new Color(0x80, 0x80, 0x80);
    public static final Color COLOR_FOREGROUND_BLUE = new Color(0x1f, 0x4e, 0x9c);
    public static final Color COLOR_FOREGROUND_BERRY = new Color(0x8e, 0x1f, 0x4e);
    public static final Color COLOR_FOREGROUND_ORANGE = new Color(0xe0, 0x80, 0x00);
    public static final Color COLOR_FOREGROUND_GREEN = new Color(0x2e, 0x8b, 0x2e);
    public static final Color COLOR_BACKGROUND_BERRY = new Color(0xa0, 0x30, 0x60);
    public static final Color COLOR_BACKGROUND_PURPLE = new Color(0x70, 0x30, 0xa0);
    public static final Color COLOR_BORDER_DARK_GREY = new Color(0x60, 0x60, 0x60);
    public static final Color EXPLORER_BORDER_COLOR = new Color(0xb0, 0xb8, 0xc8);
    public static final Color MAIN_MENU_BORDER_COLOR = new Color(0xa0, 0xa8, 0xb8);
    public static final Color FADING_COLOR_TITLE_COMPONENTS = new Color(0xe8, 0xee, 0xf6);
}
