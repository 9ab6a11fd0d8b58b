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

    /** The blocks; a document given as HTML is one paragraph of its text (a chat message as typed). */
    public List<MediaBlock> getBlockChildren() {
        return html != null && blocks.isEmpty() ? List.of(new ParagraphBlock(new TextContent(getTextBlock()))) : java.util.Collections.unmodifiableList(blocks);
    }

    /** The document's plain text; NIL for a document without text. */
    public ln.base_data.text.Text getTextBlock() {
        StringBuilder text = new StringBuilder();
        if (html != null) {
            text.append(plain(html));
        }
        blocks.forEach(b -> b.getContentChildren().forEach(c -> text.append(c.getText()).append(' ')));
        String plain = text.toString().replace("&nbsp;", " ").trim();
        return plain.isEmpty() ? ln.base_data.text.Text.NIL : ln.base_data.text.Text.valueOf(plain);
    }

    /** HTML as a reader sees it: its text, the characters that the HTML writes as entities read. */
    private static String plain(String html) {
        javax.swing.text.html.HTMLEditorKit kit = new javax.swing.text.html.HTMLEditorKit();
        javax.swing.text.Document document = kit.createDefaultDocument();
        try {
            kit.read(new java.io.StringReader(html), document, 0);
            return document.getText(0, document.getLength());
        } catch (java.io.IOException | javax.swing.text.BadLocationException e) {
            return html.replaceAll("<[^>]*>", " ");
        }
    }

    private PDFProperties pdfProperties;

    public void setPDFProperties(PDFProperties pdfProperties) {
        this.pdfProperties = pdfProperties;
    }

    public PDFProperties getPDFProperties() {
        return pdfProperties;
    }

    /** How the document is written as PDF: header and footer texts, outline, table of contents and page format (by name). */
    public static final class PDFProperties implements Serializable {
        private final String headerText;
        private final String footerText;
        private final boolean createOutlines;
        private final boolean createTOC;
        private final int maximalTOCDepth;
        private final String printProperties;

        private PDFProperties(PDFPropertiesBuilder b) {
            headerText = b.headerText;
            footerText = b.footerText;
            createOutlines = b.createOutlines;
            createTOC = b.createTOC;
            maximalTOCDepth = b.maximalTOCDepth;
            printProperties = b.printProperties;
        }

        public String getIndividualHeaderText() {
            return headerText;
        }

        public String getIndividualFooterText() {
            return footerText;
        }

        public boolean isCreateOutlines() {
            return createOutlines;
        }

        public boolean isCreateTOC() {
            return createTOC;
        }

        public int getMaximalTOCDepth() {
            return maximalTOCDepth;
        }

        public String getPrintProperties() {
            return printProperties;
        }
    }

    public static final class PDFPropertiesBuilder {
        private String headerText;
        private String footerText;
        private boolean createOutlines;
        private boolean createTOC;
        private int maximalTOCDepth;
        private String printProperties;

        /** The stand-in's writer prints the individual header and footer texts whatever the type. */
        public PDFPropertiesBuilder setHeaderTextType(byte type) {
            return this;
        }

        public PDFPropertiesBuilder setFooterTextType(byte type) {
            return this;
        }

        public PDFPropertiesBuilder setIndividualHeaderText(String text) {
            headerText = text;
            return this;
        }

        public PDFPropertiesBuilder setIndividualFooterText(String text) {
            footerText = text;
            return this;
        }

        public PDFPropertiesBuilder setCreateOutlines(boolean create) {
            createOutlines = create;
            return this;
        }

        public PDFPropertiesBuilder setCreateTOC(boolean create) {
            createTOC = create;
            return this;
        }

        public PDFPropertiesBuilder setMaximalTOCDepth(int depth) {
            maximalTOCDepth = depth;
            return this;
        }

        public PDFPropertiesBuilder setPrintProperties(String name) {
            printProperties = name;
            return this;
        }

        public PDFProperties create() {
            return new PDFProperties(this);
        }
    }

    /** Shown in a cell as its plain text. */
    @Override
    public String toString() {
        return getTextBlock().toString();
    }
}
