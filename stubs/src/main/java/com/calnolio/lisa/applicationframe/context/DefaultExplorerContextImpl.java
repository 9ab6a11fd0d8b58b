// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.context;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;

import ln.ui_x.XWindow;

/** An explorer running in a tree table of a UI context: its current node is the table's selected one. */
public class DefaultExplorerContextImpl implements ExplorerContext {

    private final UIContext uiContext;
    private final LNTreeTable treeTable;
    private final AppFrameViewConfig viewConfig;

    public DefaultExplorerContextImpl(UIContext uiContext, LNTreeTable treeTable, AppFrameViewConfig viewConfig) {
        this.uiContext = uiContext;
        this.treeTable = treeTable;
        this.viewConfig = viewConfig;
    }

    @Override
    public Object getCurrentExplorerNode() {
        Object[] nodes = treeTable.getSelectionModel().getSelection().getSelectedNodes();
        return nodes.length == 0 ? null : nodes[0];
    }

    @Override
    public UIContainer getUiContainer() {
        return uiContext.getUiContainer();
    }

    @Override
    public XWindow getXWindow() {
        return uiContext.getXWindow();
    }

    @Override
    public AppFrameViewConfig getAppFrameViewConfig() {
        return viewConfig;
    }
}
