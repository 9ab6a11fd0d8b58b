// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets;

import java.awt.Color;

/** A panel in the given colour (the host fades it; the stand-in fills it). */
public class ColorFadingPanel extends LNPanel {

    public ColorFadingPanel(Color color) {
        setOpaque(true);
        setBackground(color);
    }
}
