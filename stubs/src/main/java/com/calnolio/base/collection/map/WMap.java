// Stand-in for the host platform: only what this project calls.
package com.calnolio.base.collection.map;

/** A writable map. */
public interface WMap<K, V> extends RMap<K, V> {

    static <K, V> WMap<K, V> of() {
        return new JdkMap<>();
    }

    WMap<K, V> inject(K key, V value);
}
