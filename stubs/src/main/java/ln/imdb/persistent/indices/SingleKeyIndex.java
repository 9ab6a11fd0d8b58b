// Stand-in for the host platform: only what this project calls.
package ln.imdb.persistent.indices;

import java.util.Iterator;

/** Persistent objects by the value of one of their fields. */
public interface SingleKeyIndex<K, V> {

    Iterator<V> getElements(K key);

    /** The objects of every key. */
    Iterator<V> getAllElements();
}
