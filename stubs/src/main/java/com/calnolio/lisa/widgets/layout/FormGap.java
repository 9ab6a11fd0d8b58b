// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.layout;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/** Space between components in pixels. */
public final class FormGap {
    public static final FormGap MINOR_GAP = new FormGap(2);
    public static final FormGap DEFAULT_GAP = new FormGap(5);
    public static final FormGap BLOCK_GAP = new FormGap(12);
    public static final FormGap GAP_BETWEEN_COLUMNS = new FormGap(12);
    public static final FormGap GAP_BETWEEN_HORIZONTAL_RADIO_BUTTONS = new FormGap(8);
    public static final FormGap GAP_BETWEEN_TOOL_BAR_BUTTONS = new FormGap(2);

    final int pixels;

    FormGap(int pixels) {
        this.pixels = pixels;
    }

    public static FormGap createCustomFormGap(int pixels) {
        return new FormGap(pixels);
    }

    public Border createEmptyBorder() {
        return BorderFactory.createEmptyBorder(pixels, pixels, pixels, pixels);
    }

    /** The gap on the chosen sides only. */
    public Border createEmptyBorder(boolean top, boolean left, boolean bottom, boolean right) {
        return BorderFactory.createEmptyBorder(top ? pixels : 0, left ? pixels : 0, bottom ? pixels : 0, right ? pixels : 0);
    }
}
