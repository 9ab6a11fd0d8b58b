// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.misc;

import ln.base_data.permission.Permission;

/** The rights on the model's objects. */
public final class SarahPermissions {

    private SarahPermissions() {
    }

    /** Reading or changing the nodes of a tree. */
    public static final class TreePermissions {

        private TreePermissions() {
        }

        public static Permission create(long treeOID, boolean modify) {
            return new Permission("tree:" + treeOID + (modify ? ":modify" : ":read"));
        }
    }
}
