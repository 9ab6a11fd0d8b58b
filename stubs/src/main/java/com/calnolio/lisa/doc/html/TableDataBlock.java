// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.html;

import java.util.ArrayList;
import java.util.List;

/** A cell of a table. */
public class TableDataBlock implements MediaBlock {

    private final List<MediaBlock> blocks = new ArrayList<>();

    public void addBlock(MediaBlock block) {
        blocks.add(block);
    }

    @Override
    public void appendHTML(StringBuilder html) {
        html.append("<td>");
        blocks.forEach(b -> b.appendHTML(html));
        html.append("</td>");
    }

    private boolean header;
    private int horizontalSpan = 1;

    public TableDataBlock() {
    }

    /** A cell of a header row, or of the body. */
    public TableDataBlock(boolean header) {
        this.header = header;
    }

    public boolean isHeader() {
        return header;
    }

    public int getHorizontalSpan() {
        return horizontalSpan;
    }

    public void setHorizontalSpan(int horizontalSpan) {
        this.horizontalSpan = horizontalSpan;
    }

    public MediaBlock[] getBlockChildren() {
        return blocks.toArray(new MediaBlock[0]);
    }

    /** The texts of the cell's blocks. */
    @Override
    public List<TextContent> getContentChildren() {
        List<TextContent> contents = new ArrayList<>();
        blocks.forEach(b -> contents.addAll(b.getContentChildren()));
        return contents;
    }
}
