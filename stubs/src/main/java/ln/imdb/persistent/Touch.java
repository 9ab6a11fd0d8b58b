// Stand-in for the host platform: only what this project calls.
package ln.imdb.persistent;

import java.util.Iterator;

import ln.imdb.txn.Transaction;

/** Stand-in helper: lets a persistent collection keep its old content before it changes in a write transaction. */
public final class Touch {

    private Touch() {
    }

    public static void before(Object collection, Runnable restore) {
        Transaction transaction = Transaction.currentOrNull();
        if (transaction != null) {
            transaction.recordUndo(collection, "content", restore);
        }
    }

    /** An iterator whose remove first calls the given touch. */
    public static <T> Iterator<T> iterator(Iterator<T> iterator, Runnable touch) {
        return new Iterator<>() {
            public boolean hasNext() {
                return iterator.hasNext();
            }

            public T next() {
                return iterator.next();
            }

            public void remove() {
                touch.run();
                iterator.remove();
            }
        };
    }
}
