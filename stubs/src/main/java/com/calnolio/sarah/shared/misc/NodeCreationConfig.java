// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.misc;

import java.io.Serializable;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;

import ln.modeling.node.NodeID;

/** What a new node is to be: its type and the node it is created under. */
public class NodeCreationConfig implements Serializable {

    private final NodeID nodeID;
    private final IdentifiableView parentNode;

    public NodeCreationConfig(NodeID nodeID, IdentifiableView parentNode) {
        this.nodeID = nodeID;
        this.parentNode = parentNode;
    }

    public NodeID getNodeID() {
        return nodeID;
    }

    public IdentifiableView getParentNode() {
        return parentNode;
    }
}
