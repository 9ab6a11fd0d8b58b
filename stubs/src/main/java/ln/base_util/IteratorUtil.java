// Stand-in for the host platform: only what this project calls.
package ln.base_util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Function;

public final class IteratorUtil {

    private IteratorUtil() {
    }

    /** Every node of the tree below root, root first, depth first. */
    public static <T> Iterator<T> getTreeIterator(T root, Function<T, Iterator<? extends T>> children) {
        Deque<Iterator<? extends T>> stack = new ArrayDeque<>();
        stack.push(java.util.List.of(root).iterator());
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                while (!stack.isEmpty() && !stack.peek().hasNext()) {
                    stack.pop();
                }
                return !stack.isEmpty();
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                T node = stack.peek().next();
                stack.push(children.apply(node));
                return node;
            }
        };
    }

    /** The elements of source that accept lets through. */
    public abstract static class FilterIterator<T> implements Iterator<T> {

        private final Iterator<T> source;
        private T next;
        private boolean ready;

        protected FilterIterator(Iterator<T> source) {
            this.source = source;
        }

        public abstract boolean accept(T element);

        @Override
        public boolean hasNext() {
            while (!ready && source.hasNext()) {
                T candidate = source.next();
                if (accept(candidate)) {
                    next = candidate;
                    ready = true;
                }
            }
            return ready;
        }

        @Override
        public T next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            ready = false;
            return next;
        }
    }
}
