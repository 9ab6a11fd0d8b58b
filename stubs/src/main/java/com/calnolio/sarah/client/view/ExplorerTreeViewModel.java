// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.view;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.context.ExplorerContext;
import com.calnolio.lisa.applicationframe.section.explorer.AbstractExplorerViewModel;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

/** The rows of an explorer over a tree data model: one column, the node; the open nodes are kept in the view's properties. */
public class ExplorerTreeViewModel extends AbstractExplorerViewModel {

    private static final String EXPANDED_KEY = "expandedObjectIDs";

    public ExplorerTreeViewModel(TreeDataModel<?> treeDataModel, ExplorerContext explorerContext) {
        super(treeDataModel.getRoot(), explorerContext);
    }

    @Override
    public Object getParent(Object node) {
        return ((TreeDataNode) node).getParent();
    }

    @Override
    public Object getChild(Object parent, int index) {
        return ((TreeDataNode) parent).getChild(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return ((TreeDataNode) parent).getChildCount();
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        return ((TreeDataNode) parent).getIndexOfChild((TreeDataNode) child);
    }

    @Override
    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    @Override
    public Object getDataItem(Object rowObject, int col) {
        return rowObject;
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
    public Object getColumnLabel(int col, int row) {
        return null;
    }

    @Override
    protected boolean setDataItem(Object rowObject, int col, Object value) {
        return false;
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
