// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.util;

import java.util.Collection;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;

/** Typed access to a node's property map. */
public final class PropertyData {

    private PropertyData() {
    }

    public static <T extends Data> T get(DataType<T> type, Map<String, ? extends Data> properties, String key) {
        Data value = properties.get(key);
        if (value == null) {
            throw new IllegalStateException("Property " + key + " missing");
        }
        return type.convert(value);
    }

    public static <T extends Data> T getOrDefault(DataType<T> type, Map<String, ? extends Data> properties, String key, T defaultValue) {
        Data value = properties.get(key);
        return value == null ? defaultValue : type.convert(value);
    }

    /** Adds the elements of the collection property (a list or set of data) to the target. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <C extends Collection<?>> C fillCollection(Map<String, ? extends Data> properties, String key, C target) {
        Object value = properties.get(key);
        if (value instanceof Iterable) {
            for (Object element : (Iterable<?>) value) {
                ((Collection) target).add(element);
            }
        }
        return target;
    }
}
