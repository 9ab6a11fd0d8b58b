// Stand-in for the host platform: only what this project calls.
package ln.base_util;

import java.util.Iterator;

/** A tree by its root and each node's children. */
public interface Tree<T> {

    T getRoot();

    Iterator<? extends T> getChildren(T node);
}
