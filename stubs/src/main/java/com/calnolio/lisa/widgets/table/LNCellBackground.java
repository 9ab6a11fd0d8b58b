// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.table;

import java.awt.Color;

/** The background of a cell. */
public final class LNCellBackground {

    public static final LNCellBackground UNIQUE_LIGHT_GREY = new LNCellBackground(new Color(0xee, 0xee, 0xee));

    private final Color color;

    private LNCellBackground(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
