// Stand-in for the host platform: only what this project calls.
package jvm.ui_svg.resources;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** Icons by name; the stand-in has no art, so each is a blank 16 x 16 placeholder. */
public enum SwingIcon implements Icon {
    Warning_16, Serialletter_16,
    /** A symbol without an icon of its own. */
    Placeholder_16;

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
        return 16;
    }

    @Override
    public int getIconHeight() {
        return 16;
    }
}
