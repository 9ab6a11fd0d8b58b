// Stand-in for the host platform: only what this project calls.
package com.calnolio.base.collection.map;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.collection.set.RSet;

/** Stand-in helper: the maps of this package over a LinkedHashMap. */
final class JdkMap<K, V> implements IMap<K, V>, WMap<K, V>, Serializable {

    private final Map<K, V> map = new LinkedHashMap<>();

    @Override
    public WMap<K, V> inject(K key, V value) {
        map.put(key, value);
        return this;
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public V get(K key) {
        return map.get(key);
    }

    @Override
    public V getOrDefault(K key, V defaultValue) {
        return map.getOrDefault(key, defaultValue);
    }

    @Override
    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    @Override
    public RSet<K> keys() {
        return ISet.ofAll(map.keySet());
    }

    @Override
    public Iterator<Entry<K, V>> iterator() {
        Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
        return new Iterator<>() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public Entry<K, V> next() {
                Map.Entry<K, V> e = it.next();
                return new Entry<>() {
                    public K key() {
                        return e.getKey();
                    }

                    public V value() {
                        return e.getValue();
                    }
                };
            }
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JdkMap && map.equals(((JdkMap<?, ?>) o).map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }
}
