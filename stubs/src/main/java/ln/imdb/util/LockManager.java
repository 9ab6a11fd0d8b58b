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
        if (current == null && lockOwners.containsKey(oid)) {
            owners.remove(oid);
            current = lockOwners.get(oid);
        }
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
        return owners.containsKey(oid) || lockOwners.containsKey(oid);
    }

    private final Map<Long, java.util.Set<ln.imdb.locking.LockOwner>> lockOwners = new HashMap<>();

    /** An exclusive owner holds the object alone; shared owners hold it beside each other. */
    public synchronized void lock(long oid, ln.imdb.locking.LockOwner owner) throws LockingException {
        java.util.Set<ln.imdb.locking.LockOwner> holders = lockOwners.getOrDefault(oid, java.util.Set.of());
        if (owners.containsKey(oid) || holders.stream().anyMatch(h -> !h.equals(owner) && (h.isExclusive() || owner.isExclusive()))) {
            throw new LockingException(UIText.textDE("Das Objekt %1 wird bereits bearbeitet.").param("%1", Int64.valueOf(oid)).build());
        }
        lockOwners.computeIfAbsent(oid, k -> new java.util.LinkedHashSet<>()).add(owner);
    }

    public synchronized void unlock(long oid, ln.imdb.locking.LockOwner owner) {
        java.util.Set<ln.imdb.locking.LockOwner> holders = lockOwners.get(oid);
        if (holders != null && holders.remove(owner) && holders.isEmpty()) {
            lockOwners.remove(oid);
        }
    }

    public synchronized java.util.Set<ln.imdb.locking.LockOwner> getLockOwners(long oid) {
        return new java.util.LinkedHashSet<>(lockOwners.getOrDefault(oid, java.util.Set.of()));
    }
}
