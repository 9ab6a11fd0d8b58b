// Stand-in for the host platform: only what this project calls.
package com.calnolio.base.collection.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** An immutable list. */
public interface IList<E> extends RList<E> {

    static <E> IList<E> of() {
        return new JdkList<>(List.of());
    }

    static <E> IList<E> ofAll(Iterable<? extends E> elements) {
        List<E> list = new ArrayList<>();
        elements.forEach(list::add);
        return new JdkList<>(list);
    }

    /** Stand-in helper: an IList over an unmodifiable java.util list. */
    final class JdkList<E> implements IList<E>, Serializable {

        private final List<E> list;

        JdkList(List<E> list) {
            this.list = Collections.unmodifiableList(list);
        }

        @Override
        public int size() {
            return list.size();
        }

        @Override
        public E get(int index) {
            return list.get(index);
        }

        @Override
        public Iterator<E> iterator() {
            return list.iterator();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof JdkList && list.equals(((JdkList<?>) o).list);
        }

        @Override
        public int hashCode() {
            return list.hashCode();
        }

        @Override
        public String toString() {
            return list.toString();
        }
    }
}
