// Stand-in for the host platform: only what this project calls.
package ln.imdb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Consumer;

import ln.base_data.Data;
import ln.imdb.txn.Transaction;

/**
 * The in-memory database: every persistent object of this JVM by its OID, their swapped fields and
 * the model roots. A body runs in a read transaction (shared) or a write transaction (exclusive);
 * a write transaction whose body throws is rolled back.
 */
public final class IMDB {

    private static volatile IMDB current;

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final Map<Long, Object> objects = new ConcurrentHashMap<>();
    private final Map<Object, Map<Integer, Data>> swapData = Collections.synchronizedMap(new IdentityHashMap<>());
    private final Map<Class<?>, Object> roots = new ConcurrentHashMap<>();
    private final List<Consumer<Collection<Object>>> editListeners = new CopyOnWriteArrayList<>();
    private final AtomicLong oids = new AtomicLong();
    private final AtomicLong revisions = new AtomicLong();
    private volatile long committedRevision;
    private final StateManager stateManager = new StateManager();

    /** A new, empty database; from now on the JVM's current one. */
    public static IMDB create() {
        IMDB db = new IMDB();
        current = db;
        return db;
    }

    /** The database of the running transaction, else the last one created. */
    public static IMDB current() {
        Transaction transaction = Transaction.currentOrNull();
        if (transaction != null) {
            return transaction.getIMDB();
        }
        if (current == null) {
            throw new IllegalStateException("No database was created");
        }
        return current;
    }

    public interface Body<T> {
        T run() throws Exception;
    }

    public <T> T read(Body<T> body) throws Exception {
        return run(body, false);
    }

    public <T> T write(Body<T> body) throws Exception {
        return run(body, true);
    }

    /** Inside a running transaction of this database the body joins it. */
    private <T> T run(Body<T> body, boolean writing) throws Exception {
        Transaction outer = Transaction.currentOrNull();
        if (outer != null) {
            if (outer.getIMDB() != this || (writing && !outer.isWriting())) {
                throw new IllegalStateException("Cannot " + (writing ? "write" : "read") + " inside " + outer);
            }
            return body.run();
        }
        Lock held = writing ? lock.writeLock() : lock.readLock();
        held.lock();
        Transaction transaction = Transaction.begin(this, writing, new Revision(writing ? revisions.incrementAndGet() : committedRevision));
        boolean done = false;
        try {
            T result = body.run();
            if (writing) {
                DatabaseAccess.current().runPostDatabaseAccessRunners();
            }
            done = true;
            return result;
        } finally {
            if (writing) {
                if (done) {
                    committedRevision = revisions.incrementAndGet();
                } else {
                    transaction.rollback();
                }
            }
            Transaction.end(transaction);
            RESTORED_OID.remove();
            held.unlock();
            if (done && !transaction.getEditedObjects().isEmpty()) {
                editListeners.forEach(l -> l.accept(transaction.getEditedObjects()));
            }
        }
    }

    /** Called after each write transaction with the objects that scheduled a model edit event. */
    public void addEditListener(Consumer<Collection<Object>> listener) {
        editListeners.add(listener);
    }

    private static final ThreadLocal<Long> RESTORED_OID = new ThreadLocal<>();

    /** The next object registered in this thread's transaction keeps this OID, as a model import restores it; an OID in use is refused. */
    public static void restoreOID(long oid) {
        RESTORED_OID.set(oid);
    }

    /** New objects get OIDs above this one from now on. */
    public void skipOIDs(long oid) {
        oids.accumulateAndGet(oid, Math::max);
    }

    /** Gives a new object its OID, inside a write transaction; elsewhere it stays transient (0). */
    public static long registerNew(Object object) {
        Transaction transaction = Transaction.currentOrNull();
        if (transaction == null || !transaction.isWriting()) {
            return 0;
        }
        IMDB db = transaction.getIMDB();
        Long restored = RESTORED_OID.get();
        RESTORED_OID.remove();
        if (restored != null && db.objects.containsKey(restored)) {
            throw new IllegalStateException("The OID " + restored + " is in use");
        }
        long oid = restored != null ? restored : db.oids.incrementAndGet();
        db.skipOIDs(oid);
        db.objects.put(oid, object);
        DatabaseAccess.current().created(object);
        transaction.recordUndo(object, "registered", () -> db.objects.remove(oid));
        return oid;
    }

    public Object getObject(long oid) {
        return objects.get(oid);
    }

    /** A snapshot of all live objects. */
    public List<Object> getObjects() {
        return new ArrayList<>(objects.values());
    }

    public Data readSwapData(Object object, int index) {
        Map<Integer, Data> fields = swapData.get(object);
        return fields == null ? null : fields.get(index);
    }

    public void writeSwapData(Object object, int index, Data value) {
        swapData.computeIfAbsent(object, o -> Collections.synchronizedMap(new HashMap<>())).put(index, value);
    }

    /** Takes a killed object out of the database, inside a write transaction. */
    public static void unregister(long oid) {
        Transaction transaction = Transaction.current();
        IMDB db = transaction.getIMDB();
        Object object = db.objects.remove(oid);
        if (object != null) {
            transaction.recordUndo(object, "unregistered", () -> db.objects.put(oid, object));
        }
    }

    /** The database this is, named by its identity. */
    public IMDB getDatabase() {
        return this;
    }

    public StateManager getStateManager() {
        return stateManager;
    }

    /** Whether the database is being built, as by a restore; the stand-in builds none. */
    public static final class StateManager {

        private volatile boolean creating;

        public boolean isCreating() {
            return creating;
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getRoot(Class<T> rootClass) {
        return (T) roots.get(rootClass);
    }

    public <T> void setRoot(Class<T> rootClass, T root) {
        roots.put(rootClass, root);
    }
}
