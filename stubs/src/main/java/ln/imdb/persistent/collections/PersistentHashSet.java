// Stand-in for the host platform: only what this project calls.
package ln.imdb.persistent.collections;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import ln.imdb.persistent.Touch;

/** A set of the database; a write transaction that is rolled back restores its content. */
public class PersistentHashSet<E> extends AbstractSet<E> implements PersistentSet<E>, Serializable {

    private final HashSet<E> elements = new HashSet<>();

    private void touch() {
        Set<E> old = new HashSet<>(elements);
        Touch.before(this, () -> {
            elements.clear();
            elements.addAll(old);
        });
    }

    @Override
    public Iterator<E> iterator() {
        return Touch.iterator(elements.iterator(), this::touch);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public boolean contains(Object o) {
        return elements.contains(o);
    }

    @Override
    public boolean add(E element) {
        touch();
        return elements.add(element);
    }

    @Override
    public boolean remove(Object o) {
        touch();
        return elements.remove(o);
    }

    @Override
    public void clear() {
        touch();
        elements.clear();
    }
}
