// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/** Key strokes of actions. */
public final class LNKeyStroke {

    public static final LNKeyStroke SAVE = new LNKeyStroke(KeyEvent.VK_S);
    public static final LNKeyStroke CLOSE_FRAME = new LNKeyStroke(KeyEvent.VK_W);
    public static final LNKeyStroke SPACE = new LNKeyStroke(KeyEvent.VK_SPACE);
    public static final LNKeyStroke DELETE_SELECTION = new LNKeyStroke(KeyEvent.VK_DELETE);

    private final int keyCode;

    private LNKeyStroke(int keyCode) {
        this.keyCode = keyCode;
    }

    /** With the platform's menu modifier; null without a screen. */
    public KeyStroke toKeyStroke() {
        return java.awt.GraphicsEnvironment.isHeadless() ? null
                : KeyStroke.getKeyStroke(keyCode, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
    }
    public static final LNKeyStroke FIND = new LNKeyStroke(KeyEvent.VK_F);
    public static final LNKeyStroke FIND_NEXT = new LNKeyStroke(KeyEvent.VK_F3);
    public static final LNKeyStroke ENTER = new LNKeyStroke(KeyEvent.VK_ENTER);
    public static final LNKeyStroke CALCULATOR = new LNKeyStroke(KeyEvent.VK_D);
    public static final LNKeyStroke PRINT = new LNKeyStroke(KeyEvent.VK_P);
    public static final LNKeyStroke CUT = new LNKeyStroke(KeyEvent.VK_X);
    public static final LNKeyStroke COPY = new LNKeyStroke(KeyEvent.VK_C);
    public static final LNKeyStroke PASTE = new LNKeyStroke(KeyEvent.VK_V);

    /** The tool tip of a search: its two keys. */
    public static ln.base_data.Data getFindAndFindNextText() {
        return ln.base_data.i18n.UIText.DE("Suchen (Strg+F), Weitersuchen (F3)");
    }

    public int getKeyCode() {
        return keyCode;
    }

    /** The key with the platform's menu modifier. */
    public static LNKeyStroke createShortCut(int keyCode) {
        return new LNKeyStroke(keyCode);
    }
}
