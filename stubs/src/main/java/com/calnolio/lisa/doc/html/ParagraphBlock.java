// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.html;

public final class ParagraphBlock implements MediaBlock {

    private final TextContent content;

    public ParagraphBlock(TextContent content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return content.toString();
    }
}
