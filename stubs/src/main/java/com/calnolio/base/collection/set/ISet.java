// Stand-in for the host platform: only what this project calls.
package com.calnolio.base.collection.set;

import java.util.Collections;
import java.util.LinkedHashSet;

/** An immutable set. */
public interface ISet<E> extends RSet<E> {

    static <E> ISet<E> of() {
        return new JdkSet<>(Collections.emptySet());
    }

    static <E> ISet<E> ofAll(Iterable<? extends E> elements) {
        LinkedHashSet<E> set = new LinkedHashSet<>();
        elements.forEach(set::add);
        return new JdkSet<>(Collections.unmodifiableSet(set));
    }
}
