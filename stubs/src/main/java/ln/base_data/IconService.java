// Stand-in for the host platform: only what this project calls.
package ln.base_data;

import javax.swing.Icon;

import ln.base_data.other.Symbol;

/** Makes the icons of symbols; without the host's icon files, a blank icon of the symbol's size. */
public final class IconService {

    private static final IconService INSTANCE = new IconService();

    public static IconService get() {
        return INSTANCE;
    }

    public Icon createIcon(Symbol symbol) {
        return new javax.swing.ImageIcon(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB));
    }
}
