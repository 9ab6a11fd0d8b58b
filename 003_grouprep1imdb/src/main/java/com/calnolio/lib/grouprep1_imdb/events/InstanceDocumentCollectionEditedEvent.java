/*
 * Notification that a collection's own properties changed. schedule queues two events in order:
 * this one, which builds an update from the collection's identifiable view and tree OID, and an
 * InstanceDocumentCollectionModelEvent for the same collection.
 */
package com.calnolio.lib.grouprep1_imdb.events;

import com.calnolio.identifiable.database.notification.ModelEditEvent;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentCollectionEditedUpdateOperation;
import com.calnolio.sarah.database.modelaccess.NotificationHandler;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;

public class InstanceDocumentCollectionEditedEvent extends ModelEditEvent implements InstanceDocumentModelEvent {

    private final InstanceDocumentCollection collection;

    private InstanceDocumentCollectionEditedEvent(InstanceDocumentCollection collection) {
        super(NOTIFICATION_KEY, collection);
        this.collection = collection;
    }

    public static void schedule(InstanceDocumentCollection collection) {
        NotificationHandler.current().schedule(new InstanceDocumentCollectionEditedEvent(collection));
        // the book's own data model (taxonomy and currencies of open editors and assignment tables) follows it too
        NotificationHandler.current().schedule(new InstanceDocumentCollectionModelEvent(collection));
    }

    @Override
    public AbstractDataModelUpdate.UpdateOperation createUpdateOperation() {
        // Both values are read when the update is built, so any later edits in the same
        // transaction are included.
        return new InstanceDocumentCollectionEditedUpdateOperation(collection.createIdentifiableView(), collection.getTreeOID());
    }
}
