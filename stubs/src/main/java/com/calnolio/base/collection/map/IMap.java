// Stand-in for the host platform: only what this project calls.
package com.calnolio.base.collection.map;

/** An immutable map. */
public interface IMap<K, V> extends RMap<K, V> {

    static <K, V> IMap<K, V> of() {
        return new JdkMap<>();
    }

    @SuppressWarnings("unchecked")
    static <K, V> IMap<K, V> of(Object... keysAndValues) {
        JdkMap<K, V> map = new JdkMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.inject((K) keysAndValues[i], (V) keysAndValues[i + 1]);
        }
        return map;
    }
}
