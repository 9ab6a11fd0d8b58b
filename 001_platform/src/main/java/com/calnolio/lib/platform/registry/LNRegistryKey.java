/*
 * Wraps an open registry key handle and reads or writes its values. Every read calls values(),
 * which fetches all values of the key and issues one extra type query per value. Each write is
 * dispatched through the value's LNRegistryValueType inside a privileged block.
 */
package com.calnolio.lib.platform.registry;

import com.sun.jna.platform.win32.Advapi32;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinError;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.platform.win32.WinReg;
import com.sun.jna.ptr.IntByReference;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class LNRegistryKey {

    /**
     * Handle opened by LNRegistry. This class only uses it and never closes it.
     */
    private final WinReg.HKEY key;

    /**
     * Package-private, so instances come only from LNRegistry.
     */
    LNRegistryKey(WinReg.HKEY key) {
        this.key = key;

    }

    @Nullable
    public String getDefaultValue() throws LNRegistryException {
        // The unnamed default value is stored under the empty name. When none is set, the method
        // returns null.
        LNRegistryValue v = values().get("");
        if (v == null) return null;
        return (String) v.getValue();
    }

    @Nullable
    public LNRegistryValue getValue(String name) throws LNRegistryException {
        // Every lookup re-reads all values of the key, so each call sees the current registry
        // state.
        return values().get(name);
    }

    public void setDefaultValue(String value) throws LNRegistryException {
        writeValue(LNRegistryValue.createValueSZ("", value));
    }

    public void setValue(LNRegistryValue value) throws LNRegistryException {
        writeValue(value);
    }

    public Map<String, LNRegistryValue> values() throws LNRegistryException {
        Map<String, Object> ret = Advapi32Util.registryGetValues(key);
        Map<String, LNRegistryValue> retConc = new HashMap<>();
        for (Map.Entry<String, Object> eachEntry : ret.entrySet()) {
            String eachFieldName = eachEntry.getKey();
            // queryType makes one additional native call per value, because the value map gives no
            // type information.
            retConc.put(eachFieldName, new LNRegistryValue(eachFieldName,
                    queryType(eachFieldName), eachEntry.getValue()));
        }
        return retConc;
    }

    private LNRegistryValueType queryType(final String fieldName) throws LNRegistryException {
        IntByReference pin = new IntByReference();
        IntByReference pirpType = new IntByReference();

        // A null buffer asks only for the type and size. The error code for an insufficient buffer
        // is accepted as well, since the type is still filled in.
        int retVal = Advapi32.INSTANCE.RegQueryValueEx(key, fieldName, 0, pirpType, (char[]) null, pin);

        switch (retVal) {
            case WinError.ERROR_SUCCESS:
            case WinError.ERROR_INSUFFICIENT_BUFFER: {
                switch (pirpType.getValue()) {
                    case WinNT.REG_SZ:
                    // Expandable strings are reported as SZ, so writing one back stores a plain
                    // string.
                    case WinNT.REG_EXPAND_SZ:
                        return LNRegistryValueType.SZ;
                    case WinNT.REG_QWORD:
                        return LNRegistryValueType.QWORD;
                    case WinNT.REG_DWORD:
                        return LNRegistryValueType.DWORD;
                    default:
                        return LNRegistryValueType.UNSUPPORTED;
                }
            }
            default:
                // Win32Exception is unchecked and leaves this method without being wrapped.
                throw new Win32Exception(retVal);
        }
    }

    private void writeValue(final LNRegistryValue value) throws LNRegistryException {
        try {
            // The type constant of the value chooses the native setter.
            AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
                value.getValueType().write(key, value);
                return null;
            });
        } catch (Throwable t) {
            throw new LNRegistryException(t);
        }
    }
}
