// Stand-in for the host platform: only what this project calls.
package ln.imdb.persistent;

import ln.imdb.IMDB;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.ChangeManager;
import ln.imdb.txn.Transaction;

/**
 * A persistent object: it holds its fields itself and registers with the database when it is
 * constructed in a write transaction. Subclasses are written as if enhanced: each numbers its
 * own fields after super._ln_getFieldCount() and accesses them through the _ln_ methods.
 */
public abstract class DefaultPersistentObject extends com.calnolio.identifiable.database.model.listener.PersistentNotificationKey {

    private final transient long objectID;

    protected DefaultPersistentObject() {
        this.objectID = IMDB.registerNew(this);
    }

    protected DefaultPersistentObject(LogConstructorElement element) {
        this.objectID = 0;
    }

    protected DefaultPersistentObject(InstanceConstructorElement element) {
        this.objectID = 0;
    }

    /** The OID the database gave this object, 0 for a transient one. */
    public long getObjectID() {
        return objectID;
    }

    public int _ln_getFieldCount() {
        return 0;
    }

    public Object _ln_getFieldValue(int index) {
        throw new IllegalStateException("wrong index: " + index);
    }

    public void _ln_setFieldValue(int index, Object value) {
        throw new IllegalStateException("wrong index: " + index);
    }

    public String _ln_getFieldName(int index) {
        throw new IllegalStateException("wrong index: " + index);
    }

    public boolean _ln_isSwappedField(int index) {
        throw new IllegalStateException("wrong index: " + index);
    }

    protected ChangeManager _ln_getChangeManager(Transaction transaction) {
        return transaction.getChangeManager();
    }

    /** The value of the persistent field with this name. */
    public Object _ln_getFieldValueByName(String fieldName) {
        for (int i = 0; i < _ln_getFieldCount(); i++) {
            if (fieldName.equals(_ln_getFieldName(i))) {
                return _ln_getFieldValue(i);
            }
        }
        throw new IllegalArgumentException(getClass().getName() + " has no persistent field " + fieldName);
    }
}
