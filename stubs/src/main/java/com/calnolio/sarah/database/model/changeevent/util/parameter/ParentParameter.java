// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model.changeevent.util.parameter;

import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.sarah.database.model.tree.Node;

/** The new parent of a node. */
public final class ParentParameter extends ChangeEventParameter {

    public ParentParameter(Node parent) {
    }
}
