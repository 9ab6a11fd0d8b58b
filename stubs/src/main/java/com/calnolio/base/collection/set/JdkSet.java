// Stand-in for the host platform: only what this project calls.
package com.calnolio.base.collection.set;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

/** Stand-in helper: the sets of this package over a java.util set. */
final class JdkSet<E> implements ISet<E>, WSet<E>, Serializable {

    private final Set<E> set;

    JdkSet(Set<E> set) {
        this.set = set;
    }

    @Override
    public int size() {
        return set.size();
    }

    @Override
    public boolean contains(Object element) {
        return set.contains(element);
    }

    @Override
    public Iterator<E> iterator() {
        return set.iterator();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JdkSet && set.equals(((JdkSet<?>) o).set);
    }

    @Override
    public int hashCode() {
        return set.hashCode();
    }

    @Override
    public String toString() {
        return set.toString();
    }
}
