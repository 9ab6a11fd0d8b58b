// Stand-in for the host platform: only what this project calls.
package ln.imdb.persistent.maps;

import java.util.Map;

public interface PersistentMap<K, V> extends Map<K, V> {
}
