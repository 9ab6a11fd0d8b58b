// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.html;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.lisa.util.print.PDFPrintProperties;

import ln.base_data.Data;

/** A chapter: a title over blocks, which may be chapters again; it may start a new page in its own page format. */
public class ChapterBlock implements MediaBlock {

    private final boolean pageBreak;
    private PDFPrintProperties printProperties;
    private final MediaContent[] title;
    private final List<MediaBlock> blocks = new ArrayList<>();

    public ChapterBlock(boolean pageBreak, PDFPrintProperties printProperties, MediaContent[] title) {
        this.pageBreak = pageBreak;
        this.printProperties = printProperties;
        this.title = title.clone();
    }

    public ChapterBlock(Data title) {
        this(false, null, new MediaContent[]{new TextContent(title)});
    }

    public ChapterBlock(String title) {
        this(false, null, new MediaContent[]{new TextContent(title, null)});
    }

    public void addBlock(MediaBlock block) {
        blocks.add(block);
    }

    public void setElementPageSize(PDFPrintProperties printProperties) {
        this.printProperties = printProperties;
    }

    public PDFPrintProperties getElementPageSize() {
        return printProperties;
    }

    public boolean isPageBreak() {
        return pageBreak;
    }

    public String getTitle() {
        StringBuilder text = new StringBuilder();
        for (MediaContent content : title) {
            text.append(content.getText());
        }
        return text.toString();
    }

    public List<MediaBlock> getBlocks() {
        return blocks;
    }

    @Override
    public void appendHTML(StringBuilder html) {
        html.append("<h1>").append(MediaDocument.escape(getTitle())).append("</h1>");
        blocks.forEach(b -> b.appendHTML(html));
    }
}
