package com.calnolio.lib.platform.registry;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

/**
 * Each constant writes a value through its own Advapi32Util setter, so the value's type chooses
 * the native call. UNSUPPORTED stands for registry types that queryType cannot map, and writing it
 * always throws.
 */
public enum LNRegistryValueType {
    SZ {
        @Override
        void write(final WinReg.HKEY key, final LNRegistryValue value) {
            // The assert runs only when assertions are enabled. Otherwise a value that does not
            // match fails at the cast with a ClassCastException.
            assert value.getValueType() == this
                    && value.getValue() instanceof String;
            Advapi32Util.registrySetStringValue(key, value.getFieldName(),
                    (String) value.getValue());
        }
    },
    DWORD {
        @Override
        void write(final WinReg.HKEY key, final LNRegistryValue value) {
            assert value.getValueType() == this
                    && value.getValue() instanceof Number;
            // intValue narrows any Number. For example, a Long of 4294967297 is written as 1.
            Advapi32Util.registrySetIntValue(key, value.getFieldName(),
                    ((Number) value.getValue()).intValue());
        }
    },
    QWORD {
        @Override
        void write(final WinReg.HKEY key, final LNRegistryValue value) {
            assert value.getValueType() == this
                    && value.getValue() instanceof Number;
            Advapi32Util.registrySetLongValue(key, value.getFieldName(),
                    ((Number) value.getValue()).longValue());
        }
    },
    UNSUPPORTED {
        @Override
        void write(final WinReg.HKEY key, final LNRegistryValue value) {
            // Values read with an unmapped registry type cannot be written back.
            throw new UnsupportedOperationException("Current value type is "
                    + "not supported");
        }
    };

    /**
     * Package-private, so only LNRegistryKey in this package dispatches writes.
     */
    abstract void write(final WinReg.HKEY key, final LNRegistryValue value);
}
