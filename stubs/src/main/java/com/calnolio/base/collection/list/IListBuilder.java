// Stand-in for the host platform: only what this project calls.
package com.calnolio.base.collection.list;

import java.util.ArrayList;
import java.util.List;

public final class IListBuilder<E> {

    private final List<E> elements = new ArrayList<>();

    public static <E> IListBuilder<E> of() {
        return new IListBuilder<>();
    }

    public IListBuilder<E> inject(E element) {
        elements.add(element);
        return this;
    }

    public IList<E> build() {
        return IList.ofAll(elements);
    }

    public IListBuilder<E> injectAll(Iterable<? extends E> elements) {
        elements.forEach(this::inject);
        return this;
    }
}
