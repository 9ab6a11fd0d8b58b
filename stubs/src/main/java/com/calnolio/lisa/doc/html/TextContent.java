// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.html;

import java.io.Serializable;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;

/** Text of a paragraph, in a character format. */
public class TextContent implements Serializable {

    private final String text;

    public TextContent(Data text) {
        this.text = DisplayDataFormatContextManager.toDisplayString(text);
    }

    public TextContent(Data text, byte characterFormat) {
        this(text);
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }

    /** The text in the character style (the host's look only). */
    public TextContent(String text, String characterStyle) {
        this.text = text;
    }
}
