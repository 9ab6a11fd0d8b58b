// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.servlet.communication.imdb.servlet.lock;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.sarah.server.session.LNFCSession;

import ln.imdb.locking.LockOwner;
import ln.imdb.util.LockManager;
import ln.imdb.util.LockingException;

/** Locks objects of the model for a session's owners. */
public final class LockingHandler {

    private LockingHandler() {
    }

    public static void acquireLockOn(long oid, LNFCSession session, LockOwner owner) throws IdentifiableNotFoundException, LockingException {
        IdentifiableManager.current().getIdentifiable(oid);
        LockManager.current().lock(oid, owner);
    }

    public static void releaseLockOn(long oid, LNFCSession session, LockOwner owner) throws IdentifiableNotFoundException {
        IdentifiableManager.current().getIdentifiable(oid);
        LockManager.current().unlock(oid, owner);
    }
}
