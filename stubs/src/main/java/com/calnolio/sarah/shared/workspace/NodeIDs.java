// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.workspace;

import ln.modeling.node.NodeID;

/** Node types of the host's workspaces. */
public final class NodeIDs {

    /** A separator line between nodes. */
    public static final NodeID SEPARATOR_MARKER = NodeID.valueOf("sarah", 2);

    private NodeIDs() {
    }
}
