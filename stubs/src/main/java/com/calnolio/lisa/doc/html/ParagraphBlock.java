// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.html;

/** A paragraph in a paragraph format. */
public class ParagraphBlock implements MediaBlock {

    private final String format;
    private final TextContent content;

    public ParagraphBlock(TextContent content) {
        this("p", content);
    }

    public ParagraphBlock(String format, TextContent content) {
        this.format = format;
        this.content = content;
    }

    @Override
    public void appendHTML(StringBuilder html) {
        html.append("<p class=\"").append(format).append("\">").append(MediaDocument.escape(content.getText())).append("</p>");
    }

    @Override
    public String toString() {
        return content.getText();
    }

    /** An empty paragraph. */
    public ParagraphBlock(String format) {
        this(format, new TextContent("", null));
    }

    /** A paragraph of the texts, one after the other. */
    public ParagraphBlock(String format, java.util.List<TextContent> contents) {
        this(format, new TextContent(contents.stream().map(TextContent::getText).collect(java.util.stream.Collectors.joining()), null));
    }

    @Override
    public java.util.List<TextContent> getContentChildren() {
        return java.util.List.of(content);
    }
}
