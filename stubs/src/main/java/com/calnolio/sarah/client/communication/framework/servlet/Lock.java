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

    /** A lock that others may share (the stand-in keeps none: nothing asks for them). */
    public void lockSharedObject(long oid) {
    }

    public void unlockSharedObject(long oid) {
    }

    private String type = "";

    public Lock() {
    }

    /** A lock of the given type (see SummaKeys.Constants.LockType). */
    public Lock(String type) {
        this.type = type;
    }
}
