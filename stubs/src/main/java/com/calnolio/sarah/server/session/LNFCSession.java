// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.session;

import java.util.Set;

import com.calnolio.identifiable.database.model.Identifiable;

import ln.imdb.locking.LockOwner;
import ln.imdb.util.LockManager;

/** The session of a desktop client of a model database, with the locks of the database. */
public class LNFCSession extends CalnoLioDatabaseUserSession {

    public LNFCSession(String userName, String modelKey) {
        super(userName, modelKey);
    }

    /** Who holds a lock on the object. */
    public Set<LockOwner> getLockOwners(Identifiable object) {
        return LockManager.current().getLockOwners(object.getObjectID());
    }
}
