// Stand-in for the host platform: only what this project calls.
package com.calnolio.base.collection.map;

import java.util.Set;

/** A readable map whose iteration gives its entries. */
public interface RMap<K, V> extends Iterable<RMap.Entry<K, V>> {

    int size();

    V get(K key);

    V getOrDefault(K key, V defaultValue);

    boolean containsKey(K key);

    Set<K> keys();

    interface Entry<K, V> {
        K key();

        V value();
    }
}
