// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.view;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.summa.database.model.SummaRoot;

import ln.imdb.IMDB;

/** Stand-in internal: the explorer's tree, the TreeDataNode that each node of the server's model tree creates; refresh reads it again. */
public class ExplorerTreeModel extends DefaultTreeModel {

    public ExplorerTreeModel() {
        super(new DefaultMutableTreeNode());
    }

    public void refresh() throws Exception {
        setRoot(IMDB.current().read(() -> treeNode(SummaRoot.current().getRootNode())));
    }

    private static DefaultMutableTreeNode treeNode(Node node) {
        TreeDataNode data = node.createTreeDataNode();
        data.setSymbol(node.getSymbol());
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(data);
        for (Node child : node.getChildren()) {
            DefaultMutableTreeNode childNode = treeNode(child);
            data.add((TreeDataNode) childNode.getUserObject());
            treeNode.add(childNode);
        }
        return treeNode;
    }

    /** Null where no node has this OID. */
    public TreePath pathOf(long oid) {
        for (Enumeration<?> e = ((DefaultMutableTreeNode) getRoot()).depthFirstEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (node.getUserObject() instanceof TreeDataNode && ((TreeDataNode) node.getUserObject()).getObjectID() == oid) {
                return new TreePath(node.getPath());
            }
        }
        return null;
    }
}
