// Stand-in for the host platform: only what this project calls.
package ln.imdb.persistent.indices;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Objects;
import java.util.stream.Collectors;

import ln.imdb.IMDB;
import ln.imdb.persistent.DefaultPersistentObject;

/** The live objects of a class in the current database whose named persistent field holds the key, oldest first. */
public class ListChangeListBasedSingleKeyIndex<K, V extends DefaultPersistentObject> implements SingleKeyIndex<K, V> {

    private final Class<V> elementClass;
    private final String fieldName;

    public ListChangeListBasedSingleKeyIndex(Class<V> elementClass, String fieldName) {
        this.elementClass = elementClass;
        this.fieldName = fieldName;
    }

    @Override
    public Iterator<V> getElements(K key) {
        return IMDB.current().getObjects().stream()
                .filter(elementClass::isInstance)
                .map(elementClass::cast)
                .filter(o -> Objects.equals(o._ln_getFieldValueByName(fieldName), key))
                .sorted(Comparator.comparingLong(DefaultPersistentObject::getObjectID))
                .collect(Collectors.toList())
                .iterator();
    }

    @Override
    public Iterator<V> getAllElements() {
        return IMDB.current().getObjects().stream()
                .filter(elementClass::isInstance)
                .map(elementClass::cast)
                .sorted(Comparator.comparingLong(DefaultPersistentObject::getObjectID))
                .collect(Collectors.toList())
                .iterator();
    }
}
