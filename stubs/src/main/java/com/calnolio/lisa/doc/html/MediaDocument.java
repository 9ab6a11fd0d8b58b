// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.html;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A formatted text document. */
public class MediaDocument implements Serializable {

    private final List<Block> blocks = new ArrayList<>();
    private String html;

    public static MediaDocument ofHTML(String html) {
        MediaDocument document = new MediaDocument();
        document.html = html;
        return document;
    }

    public void addBlock(Block block) {
        blocks.add(block);
    }

    public boolean isEmpty() {
        return blocks.isEmpty() && (html == null || html.replaceAll("<[^>]*>", "").isBlank());
    }

    public String toHTML() {
        if (html != null) {
            return html;
        }
        StringBuilder builder = new StringBuilder("<html><body>");
        blocks.forEach(b -> b.appendHTML(builder));
        return builder.append("</body></html>").toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
