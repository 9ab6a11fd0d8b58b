// Stand-in for the host platform: only what this project calls.
package ln.imdb.util;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.i18n.UIText;
import ln.base_data.num.Int64;
import ln.imdb.IMDB;

/** Stand-in internal: the locks on the objects of one database, each held by one owner. */
public final class LockManager {

    private final Map<Long, Object> owners = new HashMap<>();

    public static LockManager current() {
        IMDB imdb = IMDB.current();
        synchronized (imdb) {
            LockManager manager = imdb.getRoot(LockManager.class);
            if (manager == null) {
                manager = new LockManager();
                imdb.setRoot(LockManager.class, manager);
            }
            return manager;
        }
    }

    public synchronized void lock(long oid, Object owner) throws LockingException {
        Object current = owners.putIfAbsent(oid, owner);
        if (current != null && current != owner) {
            throw new LockingException(UIText.textDE("Das Objekt %1 wird bereits bearbeitet.").param("%1", Int64.valueOf(oid)).build());
        }
    }

    public synchronized void unlock(long oid, Object owner) {
        owners.remove(oid, owner);
    }

    public synchronized boolean isLockedBy(long oid, Object owner) {
        return owners.get(oid) == owner;
    }

    public synchronized boolean isLocked(long oid) {
        return owners.containsKey(oid);
    }
}
