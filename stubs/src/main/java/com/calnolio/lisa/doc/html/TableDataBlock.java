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
}
