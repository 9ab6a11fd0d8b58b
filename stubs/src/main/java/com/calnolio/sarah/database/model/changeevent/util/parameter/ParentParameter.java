// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.sarah.database.model.tree.Node;

/** The new parent of a node. */
public final class ParentParameter extends ChangeEventParameter {

    private final long parentOID;

    public ParentParameter(Node parent) {
        this.parentOID = parent.getObjectID();
    }

    public long getParentOID() {
        return parentOID;
    }
}
