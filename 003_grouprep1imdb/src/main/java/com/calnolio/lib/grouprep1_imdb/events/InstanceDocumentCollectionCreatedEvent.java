/*
 * Notification that a new collection exists. schedule queues it with the current
 * NotificationHandler, and the update operation is produced from the stored collection.
 */
package com.calnolio.lib.grouprep1_imdb.events;

import com.calnolio.identifiable.database.notification.ModelCreateEvent;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentCollectionCreatedUpdateOperation;
import com.calnolio.sarah.database.modelaccess.NotificationHandler;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;

public class InstanceDocumentCollectionCreatedEvent extends ModelCreateEvent implements InstanceDocumentModelEvent {

    private final InstanceDocumentCollection collection;

    private InstanceDocumentCollectionCreatedEvent(InstanceDocumentCollection collection) {
        super(NOTIFICATION_KEY, collection);
        this.collection = collection;
    }

    public static void schedule(InstanceDocumentCollection collection) {
        NotificationHandler.current().schedule(new InstanceDocumentCollectionCreatedEvent(collection));
    }

    @Override
    public AbstractDataModelUpdate.UpdateOperation createUpdateOperation() {
        // The identifiable view and the workspace type are read when the update is built, not when
        // the event was scheduled.
        return new InstanceDocumentCollectionCreatedUpdateOperation(collection.createIdentifiableView(), collection.getWorkspaceType());
    }
}
