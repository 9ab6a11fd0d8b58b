// Stand-in for the host platform: only what this project calls.
package ln.imdb.persistent.collections;

import java.util.Set;

public interface PersistentSet<E> extends Set<E> {
}
