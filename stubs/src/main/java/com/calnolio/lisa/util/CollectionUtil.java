// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util;

import java.io.Serializable;

public final class CollectionUtil {

    private CollectionUtil() {
    }

    /** Two values that travel together between client and server. */
    public static class SerializableTuple<A extends Serializable, B extends Serializable> implements Serializable {

        private final A first;
        private final B second;

        public SerializableTuple(A first, B second) {
            this.first = first;
            this.second = second;
        }
    }

    /** The elements' texts separated by ", ". */
    public static String buildListString(java.util.Collection<?> elements) {
        return elements.stream().map(String::valueOf).collect(java.util.stream.Collectors.joining(", "));
    }
}
