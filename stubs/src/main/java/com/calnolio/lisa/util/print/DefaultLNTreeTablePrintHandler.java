// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util.print;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;

import ln.base_data.Data;

/** Prints a tree table with a title in the header. */
public class DefaultLNTreeTablePrintHandler extends AbstractAppFrameViewConfigScalablePrintHandler {

    private final LNTreeTable treeTable;
    private final Data title;

    public DefaultLNTreeTablePrintHandler(LNTreeTable treeTable, Data title) {
        super("treeTable", AppFrameViewConfig.current());
        this.treeTable = treeTable;
        this.title = title;
    }

    @Override
    public PrintableComponent getPrintableComponent() {
        return treeTable;
    }

    @Override
    public HeaderFooter getHeader() {
        HeaderFooter header = new HeaderFooter(true);
        header.setCenterComponent(new StringHeaderFooterPart(title));
        return header;
    }
}
