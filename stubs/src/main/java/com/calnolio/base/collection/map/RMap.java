// Stand-in for the host platform: only what this project calls.
package com.calnolio.base.collection.map;

import java.util.stream.Collector;
import java.util.stream.StreamSupport;

import com.calnolio.base.collection.set.RSet;

/** A readable map whose iteration gives its entries. */
public interface RMap<K, V> extends Iterable<RMap.Entry<K, V>> {

    int size();

    V get(K key);

    V getOrDefault(K key, V defaultValue);

    boolean containsKey(K key);

    RSet<K> keys();

    default <R> R collect(Collector<? super Entry<K, V>, ?, R> collector) {
        return StreamSupport.stream(spliterator(), false).collect(collector);
    }

    interface Entry<K, V> {
        K key();

        V value();
    }
}
