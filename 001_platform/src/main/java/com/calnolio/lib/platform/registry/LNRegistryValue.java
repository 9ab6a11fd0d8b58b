/*
 * Immutable triple of a registry value: its name, its type and its boxed content. The static
 * factories pair each type with the matching Java type. This pairing is what
 * LNRegistryValueType.write relies on when it casts the content.
 */
package com.calnolio.lib.platform.registry;

import org.jetbrains.annotations.NotNull;

public class LNRegistryValue {
    private final String name;
    private final LNRegistryValueType type;
    private final Object value;

    /**
     * The constructor does not check that the type matches the value. Outside this package, only
     * the factories can create instances.
     */
    LNRegistryValue(String name, LNRegistryValueType type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public static LNRegistryValue createValueSZ(@NotNull String name, @NotNull final String value) {
        return new LNRegistryValue(name, LNRegistryValueType.SZ, value);
    }

    /**
     * The int is boxed to an Integer, and DWORD.write reads it back through Number.intValue.
     */
    public static LNRegistryValue createValueDWORD(@NotNull String name, final int value) {
        return new LNRegistryValue(name, LNRegistryValueType.DWORD, value);
    }

    public static LNRegistryValue createValueQWORD(@NotNull String name, final long value) {
        return new LNRegistryValue(name, LNRegistryValueType.QWORD, value);
    }

    public String getFieldName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public LNRegistryValueType getValueType() {
        return type;
    }
}
