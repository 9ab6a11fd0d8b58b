// Stand-in for the host platform: only what this project calls.
package com.calnolio.base.collection.list;

import java.lang.reflect.Array;

/** A readable list. */
public interface RList<E> extends Iterable<E> {

    int size();

    E get(int index);

    @SuppressWarnings("unchecked")
    default E[] toArray(Class<E> elementClass) {
        E[] result = (E[]) Array.newInstance(elementClass, size());
        for (int i = 0; i < result.length; i++) {
            result[i] = get(i);
        }
        return result;
    }
}
