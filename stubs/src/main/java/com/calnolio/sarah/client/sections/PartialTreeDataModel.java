// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.sections;

import java.util.Iterator;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;

/** A part of a tree data model: the subtree below a chosen node. */
public class PartialTreeDataModel implements TreeDataModel<TreeDataNode> {

    private final TreeDataModel<?> model;
    private TreeDataNode root;

    public PartialTreeDataModel(TreeDataModel<?> model) {
        this.model = model;
        this.root = model.getRoot();
    }

    /** The subtree below the first node that stands for the view; the whole tree where there is none. */
    public void setFirstRepresentantAsRoot(IdentifiableView view) {
        TreeDataNode found = view == null || model.getRoot() == null ? null : model.getRoot().searchFirstRepresentant(view.getObjectID());
        root = found != null ? found : model.getRoot();
    }

    public TreeDataNode getRoot() {
        return root;
    }

    public TreeDataNode getTreeDataNodeForOID(long oid) {
        if (root == null) {
            return null;
        }
        for (Iterator<TreeDataNode> it = TreeDataNode.createTreeIterator(root); it.hasNext();) {
            TreeDataNode node = it.next();
            if (node.getObjectID() == oid) {
                return node;
            }
        }
        return null;
    }

    /** The subtree below the node with the OID; the whole tree where the model has none. */
    public PartialTreeDataModel(TreeDataModel<?> model, long rootOID) {
        this(model);
        TreeDataNode found = getTreeDataNodeForOID(rootOID);
        if (found != null) {
            root = found;
        }
    }

    public Iterator<TreeDataNode> getChildren(TreeDataNode node) {
        return node.getChildren().iterator();
    }

    @Override
    public com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter getDataModelGeneratorParameter() {
        return model.getDataModelGeneratorParameter();
    }
}
