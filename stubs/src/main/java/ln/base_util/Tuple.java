// Stand-in for the host platform: only what this project calls.
package ln.base_util;

import java.io.Serializable;
import java.util.Objects;

public final class Tuple<A, B> implements Serializable {

    private final A first;
    private final B second;

    public Tuple(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Tuple && Objects.equals(((Tuple<?, ?>) o).first, first) && Objects.equals(((Tuple<?, ?>) o).second, second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    public A getElement1() {
        return getFirst();
    }

    public B getElement2() {
        return getSecond();
    }
}
