// Stand-in for the host platform: only what this project calls.
package com.calnolio.base.collection;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.base.collection.list.RList;

/** Between java.util and this package's collections, which are plain Iterables. */
public final class JdkCollectionBridge {

    private JdkCollectionBridge() {
    }

    public static <T> Iterable<T> asYdkObjectIterable(Iterable<T> iterable) {
        return iterable;
    }

    public static <T> List<T> asJdkList(RList<T> list) {
        List<T> result = new ArrayList<>(list.size());
        list.forEach(result::add);
        return result;
    }
}
