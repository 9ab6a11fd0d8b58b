// Stand-in for the host platform: only what this project calls.
package com.calnolio.user.shared.datamodel.role.databaseaccess;

/** What a user may do in the database, from least to most. */
public enum DatabaseAccessRole {
    OBSERVER, GROUP_REPORT_DATA_COLLECTOR, EDITOR, ADMINISTRATOR;

    public boolean isAtLeast(DatabaseAccessRole role) {
        return compareTo(role) >= 0;
    }
}
