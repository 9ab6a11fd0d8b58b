// Stand-in for the host platform: only what this project calls.
package ln.imdb.txn;

import ln.imdb.persistent.DefaultPersistentObject;

/** Field access of persistent objects through their _ln_ accessors; a set is undone on rollback. */
public final class ChangeManager {

    ChangeManager() {
    }

    public Object getFieldValue(DefaultPersistentObject object, int index, Transaction transaction) {
        return object._ln_getFieldValue(index);
    }

    public void setFieldValue(DefaultPersistentObject object, int index, Object value, Transaction transaction) {
        if (object.getObjectID() != 0 && !transaction.isWriting()) {
            throw new IllegalStateException("Field " + object._ln_getFieldName(index) + " set in a " + transaction);
        }
        Object old = object._ln_getFieldValue(index);
        transaction.recordUndo(object, index, () -> object._ln_setFieldValue(index, old));
        object._ln_setFieldValue(index, value);
    }
}
