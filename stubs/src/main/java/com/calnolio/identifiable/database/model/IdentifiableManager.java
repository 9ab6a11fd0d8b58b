// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.database.model;

import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;

import ln.imdb.IMDB;

/** Finds identifiables by OID in the current database. */
public final class IdentifiableManager {

    private final IMDB imdb;

    private IdentifiableManager(IMDB imdb) {
        this.imdb = imdb;
    }

    public static IdentifiableManager current() {
        return new IdentifiableManager(IMDB.current());
    }

    /** The caller's type is taken on trust: an object of another type fails at the caller's cast. */
    @SuppressWarnings("unchecked")
    public <T extends Identifiable> T getIdentifiable(long oid) throws IdentifiableNotFoundException {
        Object object = imdb.getObject(oid);
        if (!(object instanceof Identifiable)) {
            throw new IdentifiableNotFoundException(oid);
        }
        return (T) object;
    }

    public <T extends Identifiable> T getIdentifiableThrowRuntimeException(long oid) {
        try {
            return getIdentifiable(oid);
        } catch (IdentifiableNotFoundException e) {
            throw new IdentifiableNotFoundException.IdentifiableNotFoundRuntimeException(e);
        }
    }

    /** As getIdentifiableThrowRuntimeException(long); the requester names who asks in the host's messages. */
    public <T extends Identifiable> T getIdentifiableThrowRuntimeException(long oid, Object requester) {
        return getIdentifiableThrowRuntimeException(oid);
    }

    /** Empty where no identifiable has the OID. */
    public java.util.Optional<Identifiable> getIdentifiableOptional(Long oid) {
        Object object = imdb.getObject(oid);
        return object instanceof Identifiable ? java.util.Optional.of((Identifiable) object) : java.util.Optional.empty();
    }
}
