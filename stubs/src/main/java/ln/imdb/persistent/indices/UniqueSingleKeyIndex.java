// Stand-in for the host platform: only what this project calls.
package ln.imdb.persistent.indices;

/** Elements with one unique key each. */
public interface UniqueSingleKeyIndex<K, T> {

    /** The element with the same key if there is one, else the given element, which is added. */
    T getOrAdd(T element);

    void remove(T element);

    T getElement(K key);
}
