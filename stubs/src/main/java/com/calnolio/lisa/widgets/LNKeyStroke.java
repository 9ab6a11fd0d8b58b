// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/** Key strokes of actions. */
public final class LNKeyStroke {

    public static final LNKeyStroke SAVE = new LNKeyStroke(KeyEvent.VK_S);
    public static final LNKeyStroke CLOSE_FRAME = new LNKeyStroke(KeyEvent.VK_W);

    private final int keyCode;

    private LNKeyStroke(int keyCode) {
        this.keyCode = keyCode;
    }

    /** With the platform's menu modifier; null without a screen. */
    public KeyStroke toKeyStroke() {
        return java.awt.GraphicsEnvironment.isHeadless() ? null
                : KeyStroke.getKeyStroke(keyCode, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
    }
}
