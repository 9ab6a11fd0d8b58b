// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util.clipboard;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

/** A text for the system clipboard (there is none without a screen). */
public class StringClipboardContent {

    private final String text;

    public StringClipboardContent(String text) {
        this.text = text;
    }

    public void toClipboard() {
        if (!GraphicsEnvironment.isHeadless()) {
            StringSelection selection = new StringSelection(text);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
        }
    }
}
