// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.html;

import ln.base_data.Data;

/** Text of a paragraph, in a character format. */
public class TextContent {

    private final String text;

    public TextContent(Data text) {
        this.text = String.valueOf(text);
    }

    public TextContent(Data text, byte characterFormat) {
        this(text);
    }

    public String getText() {
        return text;
    }
}
