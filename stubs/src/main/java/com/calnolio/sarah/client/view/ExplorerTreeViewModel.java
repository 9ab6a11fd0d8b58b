// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.view;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.context.ExplorerContext;
import com.calnolio.lisa.applicationframe.section.explorer.OneColumnExplorerViewModel;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

/** The rows of an explorer over a tree data model: one column, the node; the open nodes are kept in the view's properties. */
public class ExplorerTreeViewModel extends OneColumnExplorerViewModel {

    private static final String EXPANDED_KEY = "expandedObjectIDs";

    public ExplorerTreeViewModel(TreeDataModel<?> treeDataModel, ExplorerContext explorerContext) {
        super(treeDataModel.getRoot(), explorerContext);
    }

    @Override
    public Object getParent(Object node) {
        return ((TreeDataNode) node).getParent();
    }

    @Override
    protected List<TreeDataNode> getChildren(Object parent) {
        return ((TreeDataNode) parent).getChildren();
    }

    /** Keeps the OIDs of the open nodes. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void storeViewConfigurationProperties(Map properties) {
        List<Long> oids = new ArrayList<>();
        if (expandedNodesController != null) {
            for (TreePath path : expandedNodesController.getExpandedNodes()) {
                oids.add(((TreeDataNode) path.getLastPathComponent()).getObjectID());
            }
        }
        properties.put(EXPANDED_KEY, oids);
    }

    /** Opens the nodes kept (those still in the tree). */
    @SuppressWarnings("rawtypes")
    public void loadViewConfigurationProperties(Map properties) {
        Object kept = properties.get(EXPANDED_KEY);
        if (expandedNodesController == null || !(kept instanceof List) || getRoot() == null) {
            return;
        }
        List<TreePath> paths = new ArrayList<>();
        for (Object oid : (List) kept) {
            TreeDataNode node = ((TreeDataNode) getRoot()).searchFirstRepresentant((Long) oid);
            if (node != null) {
                paths.add(getPath(node));
            }
        }
        expandedNodesController.setExpandedNodes(paths.toArray(new TreePath[0]));
    }
}
