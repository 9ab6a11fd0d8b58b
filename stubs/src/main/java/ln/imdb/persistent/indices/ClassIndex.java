// Stand-in for the host platform: only what this project calls.
package ln.imdb.persistent.indices;

import java.util.ArrayList;
import java.util.Iterator;

import ln.imdb.persistent.collections.PersistentArrayList;

/** All elements of one kind, each once. */
public class ClassIndex<T> {

    private final PersistentArrayList<T> elements = new PersistentArrayList<>();

    public T getOrAdd(T element) {
        for (T e : elements) {
            if (e == element) {
                return e;
            }
        }
        elements.add(element);
        return element;
    }

    public void remove(T element) {
        elements.removeIf(e -> e == element);
    }

    public Iterator<T> getAllElements() {
        return new ArrayList<>(elements).iterator();
    }
}
