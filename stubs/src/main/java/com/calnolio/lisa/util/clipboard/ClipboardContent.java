// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util.clipboard;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

/**
 * Content copied or cut within the application: an object of its own flavor and its text. The object stays in the
 * application (also without a screen); the text goes to the system clipboard where there is one.
 */
public class ClipboardContent {

    /** Content that was copied. */
    public static final byte COPY = 1;
    /** Content that was cut: its source gives it up when it is pasted. */
    public static final byte CUT = 2;

    private static ClipboardContent current;

    private final byte type;
    private final DataFlavor flavor;
    private final String text;
    private final DataFlavor[] otherFlavors;

    protected ClipboardContent(byte type, DataFlavor flavor, String text, DataFlavor[] otherFlavors) {
        this.type = type;
        this.flavor = flavor;
        this.text = text;
        this.otherFlavors = otherFlavors.clone();
    }

    /** Puts the content on the clipboard. */
    public void toClipboard() {
        synchronized (ClipboardContent.class) {
            current = this;
        }
        if (!GraphicsEnvironment.isHeadless()) {
            StringSelection selection = new StringSelection(text);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
        }
    }

    public boolean isCut() {
        return type == CUT;
    }

    public String getText() {
        return text;
    }

    /** Whether the clipboard holds content of the flavor. */
    protected static synchronized boolean contains(DataFlavor flavor) {
        return current != null && current.flavor.equals(flavor);
    }

    /** The content of the flavor on the clipboard, null for none. */
    protected static synchronized Object objectFromClipboard(DataFlavor flavor) {
        return contains(flavor) ? current : null;
    }
}
