// Stand-in for the host platform: only what this project calls.
package com.calnolio.permission;

import java.util.HashSet;
import java.util.Set;

import ln.base_data.permission.Permission;

/**
 * The permissions of the user of this session. The stand-in's single local user runs the host as
 * its administrator: every permission is granted unless it was revoked.
 */
public final class SecurityManager {

    private static final SecurityManager CURRENT = new SecurityManager();
    private final Set<Permission> revoked = new HashSet<>();

    public static SecurityManager current() {
        return CURRENT;
    }

    public synchronized boolean hasPermission(Permission permission) {
        return !revoked.contains(permission);
    }

    /** Stand-in internal: takes a permission from the user. */
    public synchronized void revoke(Permission permission) {
        revoked.add(permission);
    }
}
