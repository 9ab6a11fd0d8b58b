// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.borders;

import java.awt.Color;

import javax.swing.border.Border;

/** Makes the borders of the look and feel. */
public class BorderFactory {

    private static final BorderFactory DEFAULT = new BorderFactory();

    public static BorderFactory getDefaultBorderFactory() {
        return DEFAULT;
    }

    public Border createLineBorder(Color color) {
        return javax.swing.BorderFactory.createLineBorder(color);
    }

    public Border createMatteBorder(int top, int left, int bottom, int right, Color color) {
        return javax.swing.BorderFactory.createMatteBorder(top, left, bottom, right, color);
    }
}
