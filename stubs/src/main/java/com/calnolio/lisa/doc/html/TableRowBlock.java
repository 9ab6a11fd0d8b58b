// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.html;

import java.util.ArrayList;
import java.util.List;

/** A row of a table. */
public class TableRowBlock implements MediaBlock {

    private final List<TableDataBlock> cells = new ArrayList<>();

    public void addTableDataBlock(TableDataBlock cell) {
        cells.add(cell);
    }

    @Override
    public void appendHTML(StringBuilder html) {
        html.append("<tr>");
        cells.forEach(c -> c.appendHTML(html));
        html.append("</tr>");
    }

    public MediaBlock[] getBlockChildren() {
        return cells.toArray(new MediaBlock[0]);
    }
}
