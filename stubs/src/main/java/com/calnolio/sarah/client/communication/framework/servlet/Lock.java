// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.communication.framework.servlet;

import java.util.HashSet;
import java.util.Set;

import ln.imdb.util.LockManager;
import ln.imdb.util.LockingException;

/** The locks a client holds on objects of the server; an object locked by another lock cannot be locked. */
public class Lock {

    private final Set<Long> objects = new HashSet<>();

    public void lockObject(long oid) throws LockingException {
        LockManager.current().lock(oid, this);
        objects.add(oid);
    }

    public boolean isHoldingLock(long oid) {
        return objects.contains(oid) && LockManager.current().isLockedBy(oid, this);
    }

    public void unlockObject(long oid) {
        LockManager.current().unlock(oid, this);
        objects.remove(oid);
    }

    public void unlockAllObjects() {
        for (Long oid : Set.copyOf(objects)) {
            unlockObject(oid);
        }
    }

    private final java.util.Map<Long, Integer> sharedObjects = new java.util.HashMap<>();

    /** A lock that others may share: the object can not be locked exclusively while held. */
    public void lockSharedObject(long oid) {
        sharedObjects.merge(oid, 1, Integer::sum);
    }

    public void unlockSharedObject(long oid) {
        sharedObjects.computeIfPresent(oid, (k, n) -> n > 1 ? n - 1 : null);
    }

    /** Stand-in internal: whether this lock shares the object. */
    public boolean isHoldingSharedLock(long oid) {
        return sharedObjects.containsKey(oid);
    }

    private String type = "";

    public Lock() {
    }

    /** A lock of the given type (see SummaKeys.Constants.LockType). */
    public Lock(String type) {
        this.type = type;
    }
}
