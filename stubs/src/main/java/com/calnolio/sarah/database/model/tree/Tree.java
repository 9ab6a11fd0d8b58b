// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model.tree;

import java.io.Serializable;

/** The tree of a workspace that nodes belong to. */
public final class Tree implements Serializable {

    private final long workspaceOID;

    public Tree(long workspaceOID) {
        this.workspaceOID = workspaceOID;
    }

    public long getWorkspaceOID() {
        return workspaceOID;
    }
}
