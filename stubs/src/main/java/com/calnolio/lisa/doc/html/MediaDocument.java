// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.html;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;

/** A formatted text document: its blocks, or HTML given whole. */
public class MediaDocument implements Serializable {

    private final List<MediaBlock> blocks = new ArrayList<>();
    private String html;

    public MediaDocument() {
    }

    /** One paragraph per text. */
    public MediaDocument(List<Data> paragraphs) {
        paragraphs.forEach(p -> addBlock(new ParagraphBlock(new TextContent(p))));
    }

    public static MediaDocument ofHTML(String html) {
        MediaDocument document = new MediaDocument();
        document.html = html;
        return document;
    }

    public void addBlock(MediaBlock block) {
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

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaDocument && ((MediaDocument) o).toHTML().equals(toHTML());
    }

    @Override
    public int hashCode() {
        return toHTML().hashCode();
    }

    public List<MediaBlock> getBlockChildren() {
        return java.util.Collections.unmodifiableList(blocks);
    }

    /** The document's plain text; NIL for a document without text. */
    public ln.base_data.text.Text getTextBlock() {
        StringBuilder text = new StringBuilder();
        if (html != null) {
            text.append(html.replaceAll("<[^>]*>", " "));
        }
        blocks.forEach(b -> b.getContentChildren().forEach(c -> text.append(c.getText()).append(' ')));
        String plain = text.toString().replace("&nbsp;", " ").trim();
        return plain.isEmpty() ? ln.base_data.text.Text.NIL : ln.base_data.text.Text.valueOf(plain);
    }
}
