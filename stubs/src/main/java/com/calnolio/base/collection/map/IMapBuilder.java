// Stand-in for the host platform: only what this project calls.
package com.calnolio.base.collection.map;

public final class IMapBuilder<K, V> {

    private final JdkMap<K, V> map = new JdkMap<>();

    public static <K, V> IMapBuilder<K, V> of() {
        return new IMapBuilder<>();
    }

    public IMapBuilder<K, V> inject(K key, V value) {
        map.inject(key, value);
        return this;
    }

    public IMap<K, V> build() {
        return map;
    }
}
