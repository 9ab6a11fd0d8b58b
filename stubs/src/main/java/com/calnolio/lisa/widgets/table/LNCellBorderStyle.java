// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.table;

import java.awt.Color;

/** The line of one side of a cell (0 top, 1 bottom, 2 left, 3 right). */
public final class LNCellBorderStyle {

    public static final LNCellBorderStyle NONE = new LNCellBorderStyle(null);
    public static final LNCellBorderStyle BLACK = new LNCellBorderStyle(Color.BLACK);
    public static final LNCellBorderStyle GRAY = new LNCellBorderStyle(Color.GRAY);

    private final Color color;

    private LNCellBorderStyle(Color color) {
        this.color = color;
    }

    /** Null for no line. */
    public Color getColor() {
        return color;
    }
}
