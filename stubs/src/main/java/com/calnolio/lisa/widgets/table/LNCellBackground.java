// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.table;

import java.awt.Color;

/** The background of a cell. */
public final class LNCellBackground {

    public static final LNCellBackground UNIQUE_LIGHT_GREY = new LNCellBackground(new Color(0xee, 0xee, 0xee));
    public static final LNCellBackground UNIQUE_RED = new LNCellBackground(new Color(0xff, 0xb4, 0xb4));
    public static final LNCellBackground UNIQUE_ORANGE = new LNCellBackground(new Color(0xff, 0xd8, 0x9b));

    private final Color color;

    private LNCellBackground(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
