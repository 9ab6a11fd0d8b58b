// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;

/** The tree of a DOM section's explorer: the nodes below a root, one column. */
public class DOMExplorerViewModel extends AbstractLNTreeTableViewModel {

    private final DOMUIContext context;
    private final DOMExplorerConfig config;
    private final AbstractDOMUserInteractionController userInteractionController;

    public DOMExplorerViewModel(DOMUIContext context, AbstractDOMNode root, DOMExplorerConfig config,
                                AbstractDOMUserInteractionController userInteractionController) {
        super(root);
        this.context = context;
        this.config = config;
        this.userInteractionController = userInteractionController;
    }

    public DOMUIContext getUIContext() {
        return context;
    }

    public AbstractDOMUserInteractionController getUserInteractionController() {
        return userInteractionController;
    }

    @Override
    public Object getParent(Object node) {
        return ((AbstractDOMNode) node).getParent();
    }

    @Override
    public Object getChild(Object parent, int index) {
        return ((AbstractDOMNode) parent).getChildren().get(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return ((AbstractDOMNode) parent).getChildren().size();
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        return ((AbstractDOMNode) parent).getChildren().indexOf(child);
    }

    @Override
    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    @Override
    public Object getDataItem(Object node, int column) {
        return node;
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public int getColumnLabelRowCount() {
        return 0;
    }

    @Override
    public Object getColumnLabel(int column, int row) {
        return null;
    }

    @Override
    protected boolean setDataItem(Object node, int column, Object value) {
        return false;
    }
}
