// Stand-in for the host platform: only what this project calls.
package ln.imdb.caching;

import java.util.HashMap;
import java.util.Map;

import ln.imdb.Revision;

/**
 * Values computed for a key, each valid for the database revision it was computed in; a value
 * of another revision is computed anew. Past the size limit the cache is emptied.
 */
public final class TransientCache<K, V> {

    private static final long MAX_SIZE_IN_BYTE = 64L << 20;

    private final String name;
    private final VariableEntrySizeComputable<K, V> computable;
    private final Map<K, Entry<V>> entries = new HashMap<>();
    private long sizeInByte;

    public TransientCache(String name, VariableEntrySizeComputable<K, V> computable) {
        this.name = name;
        this.computable = computable;
    }

    @SuppressWarnings("unchecked")
    public synchronized V getValue(K key, Revision revision) {
        Entry<V> entry = entries.get(key);
        if (entry != null && entry.revision.equals(revision)) {
            return entry.value;
        }
        V value = computable.compute(key, revision);
        long size = computable.getEntrySizeInByte(value);
        if (sizeInByte + size > MAX_SIZE_IN_BYTE) {
            entries.clear();
            sizeInByte = 0;
        }
        Entry<V> old = entries.put(key instanceof CacheKey ? (K) ((CacheKey) key).cloneKey() : key, new Entry<>(revision, value, size));
        sizeInByte += size - (old == null ? 0 : old.size);
        return value;
    }

    @Override
    public String toString() {
        return name;
    }

    private static final class Entry<V> {
        final Revision revision;
        final V value;
        final long size;

        Entry(Revision revision, V value, long size) {
            this.revision = revision;
            this.value = value;
            this.size = size;
        }
    }
}
