// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.html;

import java.util.ArrayList;
import java.util.List;

/** A table. */
public class TableBlock implements MediaBlock {

    private final List<TableRowBlock> rows = new ArrayList<>();
    private byte horizontalAlignment;

    public TableBlock(byte border) {
    }

    public void setHorizontalAlignment(byte alignment) {
        this.horizontalAlignment = alignment;
    }

    public void addTableRow(TableRowBlock row) {
        rows.add(row);
    }

    @Override
    public void appendHTML(StringBuilder html) {
        html.append("<table>");
        rows.forEach(r -> r.appendHTML(html));
        html.append("</table>");
    }
}
