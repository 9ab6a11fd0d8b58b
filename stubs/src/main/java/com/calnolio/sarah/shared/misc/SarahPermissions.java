// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.misc;

import java.util.Objects;

import ln.base_data.permission.Permission;

/** The host's permissions. */
public final class SarahPermissions {

    private SarahPermissions() {
    }

    /** Reading or writing the tree with an OID. */
    public static final class TreePermissions implements Permission {

        private final Long treeOID;
        private final boolean write;

        private TreePermissions(Long treeOID, boolean write) {
            this.treeOID = treeOID;
            this.write = write;
        }

        public static TreePermissions create(Long treeOID, boolean write) {
            return new TreePermissions(treeOID, write);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof TreePermissions && Objects.equals(((TreePermissions) o).treeOID, treeOID) && ((TreePermissions) o).write == write;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(treeOID) * 2 + (write ? 1 : 0);
        }
    }
}
