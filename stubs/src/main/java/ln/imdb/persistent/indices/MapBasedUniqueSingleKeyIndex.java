// Stand-in for the host platform: only what this project calls.
package ln.imdb.persistent.indices;

import java.util.Objects;

import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.collections.PersistentArrayList;

/** Keys are read from the elements' named persistent field at each lookup, so a changed field is seen. */
public class MapBasedUniqueSingleKeyIndex<K, T> implements UniqueSingleKeyIndex<K, T> {

    private final Class<T> elementClass;
    private final String keyFieldName;
    private final PersistentArrayList<T> elements = new PersistentArrayList<>();

    public MapBasedUniqueSingleKeyIndex(Class<T> elementClass, String keyFieldName) {
        this.elementClass = elementClass;
        this.keyFieldName = keyFieldName;
    }

    @Override
    public T getOrAdd(T element) {
        T existing = getElement(keyOf(elementClass.cast(element)));
        if (existing != null) {
            return existing;
        }
        elements.add(element);
        return element;
    }

    @Override
    public void remove(T element) {
        elements.removeIf(e -> e == element);
    }

    @Override
    public T getElement(K key) {
        for (T element : elements) {
            if (Objects.equals(keyOf(element), key)) {
                return element;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private K keyOf(T element) {
        return (K) ((DefaultPersistentObject) element)._ln_getFieldValueByName(keyFieldName);
    }
}
