// Stand-in for the host platform: only what this project calls.
package ln.imdb.persistent.maps;

import java.util.LinkedHashMap;

/** A persistent map that keeps the order in which keys were put. */
public class PersistentLinkedHashMap<K, V> extends PersistentHashMap<K, V> {

    public PersistentLinkedHashMap() {
        super(new LinkedHashMap<>());
    }
}
