// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.field;

import com.calnolio.ui_scaling.dto.UIScaleContext;

/** A formatted text field; its standard widths. */
public class LNFormattedTextField {

    public static final Width WIDTH_MONTH_OF_RELATIVE_YEAR_FIELD = new Width(120);

    public static final class Width {

        private final int pixels;

        Width(int pixels) {
            this.pixels = pixels;
        }

        public int getPixels() {
            return pixels;
        }
    }
}
