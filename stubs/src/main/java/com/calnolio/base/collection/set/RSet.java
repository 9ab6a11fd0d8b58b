// Stand-in for the host platform: only what this project calls.
package com.calnolio.base.collection.set;

import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/** A readable set. */
public interface RSet<E> extends Iterable<E> {

    int size();

    boolean contains(Object element);

    default Stream<E> stream() {
        return StreamSupport.stream(spliterator(), false);
    }

    default boolean allMatch(Predicate<? super E> predicate) {
        return stream().allMatch(predicate);
    }

    default boolean anyMatch(Predicate<? super E> predicate) {
        return stream().anyMatch(predicate);
    }

    default RSet<E> filter(Predicate<? super E> predicate) {
        return ISet.ofAll(stream().filter(predicate).collect(Collectors.toList()));
    }

    default String toString(String separator) {
        return stream().map(String::valueOf).collect(Collectors.joining(separator));
    }
}
