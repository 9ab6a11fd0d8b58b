// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** The tree of a DOM section's explorer: the nodes below a root, one column. */
public class DOMExplorerViewModel extends com.calnolio.lisa.applicationframe.section.explorer.OneColumnExplorerViewModel {

    private final DOMUIContext context;
    private final DOMExplorerConfig config;

    public DOMExplorerViewModel(DOMUIContext context, AbstractDOMNode root, DOMExplorerConfig config,
                                AbstractDOMUserInteractionController userInteractionController) {
        super(root, null);
        this.context = context;
        this.config = config;
    }

    public DOMUIContext getUIContext() {
        return context;
    }

    @Override
    public AbstractDOMNode getParent(Object node) {
        return ((AbstractDOMNode) node).getParent();
    }

    @Override
    protected java.util.List<?> getChildren(Object parent) {
        return ((AbstractDOMNode) parent).getChildren();
    }

    /** The element ids of the open nodes (to keep in the view's properties). */
    protected java.util.List<String> getExpandedNodesList() {
        java.util.List<String> ids = new java.util.ArrayList<>();
        if (expandedNodesController != null) {
            for (javax.swing.tree.TreePath path : expandedNodesController.getExpandedNodes()) {
                Object node = path.getLastPathComponent();
                if (node instanceof AbstractDOMNode) {
                    ids.add(((AbstractDOMNode) node).getElementID().stringValue());
                }
            }
        }
        return ids;
    }

    /** The path from the view's root down to the node, along the view's parents, after the given path (null: none). */
    protected javax.swing.tree.TreePath getTreePath(javax.swing.tree.TreePath parentPath, AbstractDOMNode node) {
        java.util.List<Object> path = new java.util.ArrayList<>();
        for (Object current = node; current != null; current = current == getRoot() ? null : getParent(current)) {
            path.add(0, current);
        }
        if (parentPath != null) {
            path.addAll(0, java.util.Arrays.asList(parentPath.getPath()));
        }
        return new javax.swing.tree.TreePath(path.toArray());
    }
}
