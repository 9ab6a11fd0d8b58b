// Stand-in for the host platform: only what this project calls.
package com.calnolio.user.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;

import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;

/** A user or user group in the user tree. */
public class UserTreeDataNode extends TreeDataNode {

    public UserTreeDataNode(long objectID, NameData name, String delegateClass, URIPath path) {
        super(objectID, name, delegateClass, path);
    }
    // the stand-in's one user administers the database (see com.calnolio.permission.SecurityManager)
    private com.calnolio.user.shared.datamodel.role.databaseaccess.DatabaseAccessRole databaseAccessRole =
            com.calnolio.user.shared.datamodel.role.databaseaccess.DatabaseAccessRole.ADMINISTRATOR;

    public com.calnolio.user.shared.datamodel.role.databaseaccess.DatabaseAccessRole getDatabaseAccessRole() {
        return databaseAccessRole;
    }

    public String getLoginName() {
        return String.valueOf(getNameData());
    }

    /** The stand-in's users have no personal names. */
    public String getLastName() {
        return null;
    }

    public String getFirstName() {
        return null;
    }
}
