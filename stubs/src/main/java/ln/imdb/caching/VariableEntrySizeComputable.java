// Stand-in for the host platform: only what this project calls.
package ln.imdb.caching;

import ln.imdb.Revision;

public interface VariableEntrySizeComputable<K, V> {

    V compute(K key, Revision revision);

    long getEntrySizeInByte(V value);
}
