// Stand-in for the host platform: only what this project calls.
package com.calnolio.permission;

import ln.base_data.permission.Permission;

/**
 * The rights of the session's user. The stand-in has one user, the administrator of the database
 * it created, and an administrator holds every right; the host's user administration is not here.
 */
public final class SecurityManager {

    private static final SecurityManager INSTANCE = new SecurityManager();

    private SecurityManager() {
    }

    public static SecurityManager current() {
        return INSTANCE;
    }

    public boolean hasPermission(Permission permission) {
        return true;
    }
}
