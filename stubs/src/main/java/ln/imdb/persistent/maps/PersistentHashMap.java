// Stand-in for the host platform: only what this project calls.
package ln.imdb.persistent.maps;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ln.imdb.persistent.Touch;

/** A map of the database; a write transaction that is rolled back restores its content. */
public class PersistentHashMap<K, V> extends AbstractMap<K, V> implements PersistentMap<K, V>, Serializable {

    private final Map<K, V> entries;

    public PersistentHashMap() {
        this(new HashMap<>());
    }

    PersistentHashMap(Map<K, V> entries) {
        this.entries = entries;
    }

    private void touch() {
        Map<K, V> old = new java.util.LinkedHashMap<>(entries);
        Touch.before(this, () -> {
            entries.clear();
            entries.putAll(old);
        });
    }

    @Override
    public int size() {
        return entries.size();
    }

    @Override
    public boolean containsKey(Object key) {
        return entries.containsKey(key);
    }

    @Override
    public V get(Object key) {
        return entries.get(key);
    }

    @Override
    public V put(K key, V value) {
        touch();
        return entries.put(key, value);
    }

    @Override
    public V remove(Object key) {
        touch();
        return entries.remove(key);
    }

    @Override
    public void clear() {
        touch();
        entries.clear();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return new AbstractSet<>() {
            @Override
            public Iterator<Entry<K, V>> iterator() {
                Iterator<Entry<K, V>> it = Touch.iterator(entries.entrySet().iterator(), PersistentHashMap.this::touch);
                return new Iterator<>() {
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    public Entry<K, V> next() {
                        Entry<K, V> entry = it.next();
                        return new SimpleEntry<>(entry) {
                            @Override
                            public V setValue(V value) {
                                touch();
                                entry.setValue(value);
                                return super.setValue(value);
                            }
                        };
                    }

                    public void remove() {
                        it.remove();
                    }
                };
            }

            @Override
            public int size() {
                return entries.size();
            }
        };
    }
}
