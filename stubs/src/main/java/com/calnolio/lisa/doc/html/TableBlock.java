// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.html;

import java.util.ArrayList;
import java.util.List;

/** A table. */
public class TableBlock implements MediaBlock {

    private final List<TableRowBlock> rows = new ArrayList<>();
    private byte horizontalAlignment;

    public TableBlock(byte border) {
        this.border = border;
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

    private byte border;
    private com.calnolio.lisa.util.print.PDFPrintProperties printProperties;

    public MediaBlock[] getBlockChildren() {
        return rows.toArray(new MediaBlock[0]);
    }

    public void setElementPageSize(com.calnolio.lisa.util.print.PDFPrintProperties printProperties) {
        this.printProperties = printProperties;
    }

    public com.calnolio.lisa.util.print.PDFPrintProperties getElementPageSize() {
        return printProperties;
    }

    public byte getBorder() {
        return border;
    }
}
