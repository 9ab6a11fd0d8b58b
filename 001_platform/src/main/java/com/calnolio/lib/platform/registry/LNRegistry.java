/*
 * Wraps JNA's Advapi32Util calls on the Windows registry behind a platform check. Each public
 * method turns any failure into an LNRegistryException. toHkey maps the RegistryRoot enum to a JNA
 * root handle. getKey opens a key and wraps its handle in an LNRegistryKey. createKey builds each
 * missing segment of a backslash-separated path, then reopens the full path for writing.
 */
package com.calnolio.lib.platform.registry;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import ln.base_util.SystemUtil;

@SuppressWarnings("UnusedDeclaration")
public class LNRegistry {

    /**
     * Evaluated once when the class loads and shared by every method.
     */
    private static final boolean IS_WINDOWS = SystemUtil.isWindows();

    /** Whether the key exists in the given registry root; always false without a registry. */
    public static boolean keyExists(final RegistryRoot root, final String name)
            throws LNRegistryException {
        // The catch also wraps unchecked errors, such as an IllegalArgumentException or
        // NullPointerException thrown from toHkey.
        try {
            return doKeyExists(root, name);
        } catch (Throwable t) {
            throw new LNRegistryException(t);
        }
    }

    public static LNRegistryKey getKey(final RegistryRoot root, final String name,
                                       final boolean writeAccess)
            throws LNRegistryException {
        // Off Windows, getKey and createKey throw instead of returning null, while keyExists only
        // returns false.
        if (!IS_WINDOWS) {
            throw new LNRegistryException("Registry is not available");
        }
        try {
            WinReg.HKEY rootHkey = toHkey(root);
            // KEY_READ, plus KEY_WRITE for write access
            int access = writeAccess ? 131103 : 131097;
            // Only the raw handle is kept. The returned LNRegistryKey owns it from here.
            return new LNRegistryKey(Advapi32Util.registryGetKey(rootHkey, name, access).getValue());
        } catch (Throwable t) {
            throw new LNRegistryException(t);
        }
    }

    public static LNRegistryKey createKey(final RegistryRoot root, final String name)
            throws LNRegistryException {
        if (!IS_WINDOWS) {
            throw new LNRegistryException("Registry is not available");
        }
        try {
            WinReg.HKEY rootHkey = toHkey(root);
            // The regex needs four backslashes to split on one literal backslash. For example,
            // "A\B\C" yields the parts A, B and C.
            String[] parts = name.split("\\\\");
            boolean success = true;
            boolean nonExistant = false;
            String parent = "";
            for (String part : parts) {
                // Builds the cumulative paths: "A", then "A\B", then "A\B\C".
                String path = parent.isEmpty() ? part : parent + "\\" + part;
                // Only missing segments are created, and existing ancestors are left as they are.
                if (!Advapi32Util.registryKeyExists(rootHkey, path)) {
                    // Create each missing part of the path
                    nonExistant = true;
                    // A top-level segment has no parent, so it goes through the two-argument
                    // overload.
                    if (parent.isEmpty()) {
                        success &= Advapi32Util.registryCreateKey(rootHkey, part);
                    } else {
                        // The &= keeps the loop running after a failed creation, so later segments
                        // are still tried.
                        success &= Advapi32Util.registryCreateKey(rootHkey, parent, part);
                    }
                }
                // Advances even when the segment already existed, so the next part is resolved
                // under it.
                parent = path;
            }
            // If no segment was missing, the whole path already existed. This exception is caught
            // below and rewrapped, so the caller sees it as the cause.
            if (!nonExistant) throw new LNRegistryException(String.format("Registry key %s\\%s already exists!", root, name));
            if (!success) throw new LNRegistryException(String.format("Failed to create registryKey %s\\%s", root, name));
            // Reopens the finished key with write access rather than returning a handle from
            // creation.
            return getKey(root, name, true);
        } catch (Throwable t) {
            throw new LNRegistryException(t);
        }
    }

    private static boolean doKeyExists(final RegistryRoot root, final String name) throws IllegalArgumentException {
        // Off Windows, the registry is never touched.
        if (!IS_WINDOWS) return false;
        boolean aBoolean;
        WinReg.HKEY rootHkey = toHkey(root);
        aBoolean = Advapi32Util.registryKeyExists(rootHkey, name);
        return aBoolean;
    }

    private static WinReg.HKEY toHkey(RegistryRoot root) throws IllegalArgumentException {
        final WinReg.HKEY rootHkey;
        // A null root fails at the switch with a NullPointerException before any case is matched.
        switch (root) {
            case LOCAL_MACHINE:
                rootHkey = WinReg.HKEY_LOCAL_MACHINE;
                break;
            case CURRENT_USER:
                rootHkey = WinReg.HKEY_CURRENT_USER;
                break;
            case CLASSES_ROOT:
                rootHkey = WinReg.HKEY_CLASSES_ROOT;
                break;
            case USERS:
                rootHkey = WinReg.HKEY_USERS;
                break;
            case CURRENT_CONFIG:
                rootHkey = WinReg.HKEY_CURRENT_CONFIG;
                break;
            default:
                throw new IllegalArgumentException("Unknown registry root: " + root);
        }
        return rootHkey;
    }

    public  enum RegistryRoot {
        LOCAL_MACHINE,
        CURRENT_USER,
        CLASSES_ROOT,
        USERS,
        CURRENT_CONFIG
    }
}
