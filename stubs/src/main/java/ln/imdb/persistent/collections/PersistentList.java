// Stand-in for the host platform: only what this project calls.
package ln.imdb.persistent.collections;

import java.util.List;

public interface PersistentList<E> extends List<E> {
}
