// Stand-in for the host platform: only what this project calls.
package ln.base_util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Spliterators;
import java.util.function.Function;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public final class IteratorUtil {

    private IteratorUtil() {
    }

    public static <T> List<T> buildList(Iterator<T> iterator) {
        List<T> list = new ArrayList<>();
        iterator.forEachRemaining(list::add);
        return list;
    }

    public static <T> Stream<T> buildStream(Iterator<T> iterator) {
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator, 0), false);
    }

    /** Runs through its parts one after the other; a part is an Iterator or an Iterable. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static class MultipleIterator<T> implements Iterator<T> {

        private final Iterator<?> parts;
        private Iterator<T> current;

        public MultipleIterator(Iterable<?> parts) {
            this.parts = parts.iterator();
        }

        private List<Iterator<? extends T>> added;

        /** Empty; parts come through addIterator, also while it runs. */
        public MultipleIterator() {
            List<Iterator<? extends T>> list = new ArrayList<>();
            this.added = list;
            this.parts = new Iterator<Object>() {
                private int index;

                public boolean hasNext() {
                    return index < list.size();
                }

                public Object next() {
                    return list.get(index++);
                }
            };
        }

        @SafeVarargs
        public MultipleIterator(Iterator<? extends T>... parts) {
            this(java.util.Arrays.asList(parts));
        }

        public void addIterator(Iterator<? extends T> part) {
            added.add(part);
        }

        @Override
        public boolean hasNext() {
            while ((current == null || !current.hasNext()) && parts.hasNext()) {
                Object part = parts.next();
                current = part instanceof Iterator ? (Iterator<T>) part : ((Iterable<T>) part).iterator();
            }
            return current != null && current.hasNext();
        }

        @Override
        public T next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            return current.next();
        }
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

    public static <T, L extends java.util.Collection<T>> L buildList(Iterator<? extends T> iterator, L target) {
        iterator.forEachRemaining(target::add);
        return target;
    }

    public static <T> java.util.Set<T> buildSet(Iterator<? extends T> iterator) {
        java.util.Set<T> set = new java.util.LinkedHashSet<>();
        iterator.forEachRemaining(set::add);
        return set;
    }

    public static int getIterationCount(Iterator<?> iterator) {
        int count = 0;
        while (iterator.hasNext()) {
            iterator.next();
            count++;
        }
        return count;
    }

    /** Every node of the tree, the root first, depth first. */
    public static <T> Iterator<T> getTreeIterator(Tree<T> tree) {
        return getTreeIterator(tree.getRoot(), tree::getChildren);
    }

    /** The elements of source that filter maps to a non-null value, mapped. */
    public abstract static class TypeFilterIterator<R, S> implements Iterator<R> {

        private final Iterator<? extends S> source;
        private R next;

        protected TypeFilterIterator(Iterator<? extends S> source) {
            this.source = source;
        }

        public abstract R filter(S element);

        @Override
        public boolean hasNext() {
            while (next == null && source.hasNext()) {
                next = filter(source.next());
            }
            return next != null;
        }

        @Override
        public R next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            R result = next;
            next = null;
            return result;
        }
    }

    /** The elements of source that are instances of the class. */
    public static class ClassFilterIterator<T> extends TypeFilterIterator<T, Object> {

        private final Class<T> type;

        public ClassFilterIterator(Iterator<?> source, Class<T> type) {
            super(source);
            this.type = type;
        }

        @Override
        public T filter(Object element) {
            return type.isInstance(element) ? type.cast(element) : null;
        }
    }

    /** Runs through the wrapped iterator, unwrapping each element. */
    public abstract static class UnwrapIterator<T, S> implements Iterator<T> {

        private final Iterator<S> wrapped;

        protected UnwrapIterator(Iterator<S> wrapped) {
            this.wrapped = wrapped;
        }

        public abstract T unwrap(S element);

        @Override
        public boolean hasNext() {
            return wrapped.hasNext();
        }

        @Override
        public T next() {
            return unwrap(wrapped.next());
        }
    }

    /** The orders a tree is run through in. */
    public enum TreeIteratorType {
        Depth_First, Breadth_First
    }

    /** Every node of the tree, the root first, in the given order. */
    public static <T> Iterator<T> getTreeIterator(TreeIteratorType type, Tree<T> tree) {
        if (type == TreeIteratorType.Depth_First) {
            return getTreeIterator(tree);
        }
        java.util.List<T> nodes = new java.util.ArrayList<>();
        Deque<T> queue = new ArrayDeque<>(java.util.List.of(tree.getRoot()));
        while (!queue.isEmpty()) {
            T node = queue.poll();
            nodes.add(node);
            tree.getChildren(node).forEachRemaining(queue::add);
        }
        return nodes.iterator();
    }

    public static <T> Iterator<T> getEmptyIterator() {
        return java.util.Collections.emptyIterator();
    }

    /** Every combination of one element of each list, the last list changing fastest; none where a list is empty. */
    public static class CartesianIterator<T> implements Iterator<List<T>> {

        private final List<List<T>> lists;
        private final int[] indexes;
        private boolean more;

        public CartesianIterator(List<List<T>> lists) {
            this.lists = new ArrayList<>(lists);
            this.indexes = new int[lists.size()];
            this.more = lists.stream().noneMatch(List::isEmpty);
        }

        @Override
        public boolean hasNext() {
            return more;
        }

        @Override
        public List<T> next() {
            if (!more) {
                throw new NoSuchElementException();
            }
            List<T> combination = new ArrayList<>();
            for (int i = 0; i < indexes.length; i++) {
                combination.add(lists.get(i).get(indexes[i]));
            }
            int i = indexes.length - 1;
            while (i >= 0 && ++indexes[i] == lists.get(i).size()) {
                indexes[i--] = 0;
            }
            more = i >= 0;
            return combination;
        }
    }
}
