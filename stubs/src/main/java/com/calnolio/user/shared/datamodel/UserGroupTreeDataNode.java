// Stand-in for the host platform: only what this project calls.
package com.calnolio.user.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;

import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;

/** A user group in the user tree; empty without members. */
public class UserGroupTreeDataNode extends TreeDataNode {

    public UserGroupTreeDataNode(long objectID, NameData name, URIPath path) {
        super(objectID, name, null, path);
    }

    public boolean isEmpty() {
        return getChildren().isEmpty();
    }
    /** Whether a member may only read: its role is below the data collector's. */
    public boolean containsReadOnlyUsers() {
        for (com.calnolio.identifiable.shared.datamodel.TreeDataNode member : getChildren()) {
            if (member instanceof UserTreeDataNode && !((UserTreeDataNode) member).getDatabaseAccessRole()
                    .isAtLeast(com.calnolio.user.shared.datamodel.role.databaseaccess.DatabaseAccessRole.GROUP_REPORT_DATA_COLLECTOR)) {
                return true;
            }
        }
        return false;
    }
}
