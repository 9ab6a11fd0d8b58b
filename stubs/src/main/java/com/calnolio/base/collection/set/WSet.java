// Stand-in for the host platform: only what this project calls.
package com.calnolio.base.collection.set;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Predicate;

/** A writable set. */
public interface WSet<E> extends RSet<E> {

    static <E> WSet<E> ofAll(Iterable<? extends E> elements) {
        LinkedHashSet<E> set = new LinkedHashSet<>();
        elements.forEach(set::add);
        return new JdkSet<>(set);
    }

    /** Removes the matching elements and returns them. */
    default RSet<E> extractIf(Predicate<? super E> predicate) {
        List<E> extracted = new ArrayList<>();
        for (Iterator<E> it = iterator(); it.hasNext(); ) {
            E element = it.next();
            if (predicate.test(element)) {
                extracted.add(element);
                it.remove();
            }
        }
        return ISet.ofAll(extracted);
    }
}
