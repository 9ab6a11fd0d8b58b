/*
 * Notification that a collection was deleted. It keeps only the collection's numeric id, captured
 * at construction, and passes no subject object to super. The update and equality are based on
 * that id alone.
 */
package com.calnolio.lib.grouprep1_imdb.events;

import com.calnolio.identifiable.database.model.AbstractModelRoot;
import com.calnolio.identifiable.database.notification.ModelDeleteEvent;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentCollectionDeletedUpdateOperation;
import com.calnolio.sarah.database.modelaccess.NotificationHandler;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;

public class InstanceDocumentCollectionDeletedEvent extends ModelDeleteEvent implements InstanceDocumentModelEvent {

    /**
     * Copied out of the collection in the constructor, so the update needs nothing from the
     * collection object afterwards.
     */
    private final long collectionId;

    private InstanceDocumentCollectionDeletedEvent(InstanceDocumentCollection collection) {
        super(NOTIFICATION_KEY);
        this.collectionId = collection.getObjectID();
    }

    public static void schedule(InstanceDocumentCollection collection) {
        NotificationHandler.current().schedule(new InstanceDocumentCollectionDeletedEvent(collection));
    }

    @Override
    public AbstractDataModelUpdate.UpdateOperation createUpdateOperation() {
        return new InstanceDocumentCollectionDeletedUpdateOperation(collectionId);
    }

    /**
     * The root is not consulted, so by this check a deletion is never obsolete.
     */
    public boolean checkIsObsolete(AbstractModelRoot root) {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        // The type test keeps the cast from failing when super.equals accepts another class.
        if (o instanceof InstanceDocumentCollectionDeletedEvent) {
            InstanceDocumentCollectionDeletedEvent event = (InstanceDocumentCollectionDeletedEvent) o;
            return this.collectionId == event.collectionId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its halves, for example id 5 gives 5 and a
        // hash of 31 * super.hashCode() + 5.
        return 31 * super.hashCode() + (int) (collectionId ^ (collectionId >>> 32));
    }
}
