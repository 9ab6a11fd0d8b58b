// Stand-in for the host platform: only what this project calls.
package ln.imdb.txn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import ln.base_data.Data;
import ln.imdb.IMDB;
import ln.imdb.Revision;

/** The transaction running on this thread; IMDB.read/write start and end it. */
public final class Transaction {

    private static final ThreadLocal<Transaction> CURRENT = new ThreadLocal<>();
    private static final AtomicLong IDS = new AtomicLong();

    private final IMDB imdb;
    private final boolean writing;
    private final Revision revision;
    private final long id = IDS.incrementAndGet();
    private final ChangeManager changeManager = new ChangeManager();
    private final List<Runnable> undo = new ArrayList<>();
    private final Map<Object, Set<Object>> recorded = new IdentityHashMap<>();
    private final Set<Object> editedObjects = new LinkedHashSet<>();
    private final Map<Object, Map<String, Object>> context = new IdentityHashMap<>();

    private Transaction(IMDB imdb, boolean writing, Revision revision) {
        this.imdb = imdb;
        this.writing = writing;
        this.revision = revision;
    }

    public static Transaction current() {
        Transaction transaction = CURRENT.get();
        if (transaction == null) {
            throw new IllegalStateException("No transaction runs on this thread");
        }
        return transaction;
    }

    public static Transaction currentOrNull() {
        return CURRENT.get();
    }

    /** For IMDB only. */
    public static Transaction begin(IMDB imdb, boolean writing, Revision revision) {
        Transaction transaction = new Transaction(imdb, writing, revision);
        CURRENT.set(transaction);
        return transaction;
    }

    /** For IMDB only. */
    public static void end(Transaction transaction) {
        if (CURRENT.get() == transaction) {
            CURRENT.remove();
        }
    }

    public IMDB getIMDB() {
        return imdb;
    }

    public boolean isWriting() {
        return writing;
    }

    public Revision getRevision() {
        return revision;
    }

    public int getId() {
        return (int) id;
    }

    public ChangeManager getChangeManager() {
        return changeManager;
    }

    public Data readSwapData(Object object, int index) {
        return imdb.readSwapData(object, index);
    }

    public void writeSwapData(Object object, int index, Data value) {
        Data old = imdb.readSwapData(object, index);
        recordUndo(object, "swap" + index, () -> imdb.writeSwapData(object, index, old));
        imdb.writeSwapData(object, index, value);
    }

    /** Keeps how to restore one slot of an object, once per transaction; a read transaction keeps nothing. */
    public void recordUndo(Object owner, Object slot, Runnable restore) {
        if (writing && recorded.computeIfAbsent(owner, o -> new HashSet<>()).add(slot)) {
            undo.add(restore);
        }
    }

    /** For IMDB only: restores what this transaction changed, newest first. */
    public void rollback() {
        for (int i = undo.size() - 1; i >= 0; i--) {
            undo.get(i).run();
        }
        undo.clear();
        recorded.clear();
        editedObjects.clear();
    }

    public void scheduleEditEvent(Object object) {
        editedObjects.add(object);
    }

    public Collection<Object> getEditedObjects() {
        return editedObjects;
    }

    /** A value kept for the transaction's duration under an owner and a key. */
    public void setContext(Object owner, String key, Object value) {
        context.computeIfAbsent(owner, o -> new java.util.HashMap<>()).put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getContext(Object owner, String key) {
        Map<String, Object> values = context.get(owner);
        return values == null ? null : (T) values.get(key);
    }

    /** The owner's value under the key, computed and kept where there is none; the computation may ask for other values of the owner. */
    @SuppressWarnings("unchecked")
    public <T> T computeContextIfAbsent(Object owner, String key, java.util.function.Supplier<?> supplier) {
        Map<String, Object> values = context.computeIfAbsent(owner, o -> new java.util.HashMap<>());
        Object value = values.get(key);
        if (value == null) {
            value = supplier.get();
            if (value != null) {
                values.put(key, value);
            }
        }
        return (T) value;
    }

    @SuppressWarnings("unchecked")
    public <T> T removeContext(Object owner, String key) {
        Map<String, Object> values = context.get(owner);
        return values == null ? null : (T) values.remove(key);
    }

    @Override
    public String toString() {
        return (writing ? "write" : "read") + " transaction " + id;
    }
}
