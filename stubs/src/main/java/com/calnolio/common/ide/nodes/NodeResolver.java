// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.IDENode;

import ln.base_data.other.UUID;

/** Finds the nodes that a node's properties refer to. */
public interface NodeResolver {

    /** Null where the tree has no node with this id. */
    static IDENode findNodeInTree(IDENode root, UUID id) {
        if (id.equals(root.getUUID())) {
            return root;
        }
        for (IDENode child : root.getChildren()) {
            IDENode found = findNodeInTree(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
