// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model.tree.config;

import java.util.Set;

import ln.modeling.node.NodeID;

/** The node types that may be added below a node. */
public final class AddableChildrenConfig {

    private Set<NodeID> nodeIDs = Set.of();

    private AddableChildrenConfig() {
    }

    /** None. */
    public static AddableChildrenConfig empty() {
        return new AddableChildrenConfig();
    }

    public static AddableChildrenConfig of(NodeID... nodeIDs) {
        AddableChildrenConfig config = new AddableChildrenConfig();
        config.nodeIDs = Set.of(nodeIDs);
        return config;
    }

    public boolean contains(NodeID nodeID) {
        return nodeIDs.contains(nodeID);
    }
}
