// Stand-in for the host platform: only what this project calls.
package ln.imdb.persistent.collections;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.RandomAccess;

import ln.imdb.persistent.Touch;

/** A list of the database; a write transaction that is rolled back restores its content. */
public class PersistentArrayList<E> extends AbstractList<E> implements PersistentList<E>, RandomAccess, Serializable {

    private final ArrayList<E> elements = new ArrayList<>();

    public PersistentArrayList() {
    }

    public PersistentArrayList(java.util.Collection<? extends E> content) {
        elements.addAll(content);
    }

    private void touch() {
        List<E> old = new ArrayList<>(elements);
        Touch.before(this, () -> {
            elements.clear();
            elements.addAll(old);
        });
    }

    @Override
    public E get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public E set(int index, E element) {
        touch();
        return elements.set(index, element);
    }

    @Override
    public void add(int index, E element) {
        touch();
        elements.add(index, element);
    }

    @Override
    public E remove(int index) {
        touch();
        return elements.remove(index);
    }

    @Override
    public void clear() {
        touch();
        elements.clear();
    }
}
