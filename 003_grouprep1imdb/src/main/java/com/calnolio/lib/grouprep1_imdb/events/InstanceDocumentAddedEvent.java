/*
 * Marks that an existing document was added to a collection. schedule queues the event with the
 * current NotificationHandler, and createUpdateOperation later turns it into an update carrying
 * the collection id and the document id.
 */
package com.calnolio.lib.grouprep1_imdb.events;

import com.calnolio.identifiable.database.notification.ModelEditEvent;
import com.calnolio.lib.grouprep1_imdb.AbstractInstanceDocument;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentAddedUpdateOperation;
import com.calnolio.sarah.database.modelaccess.NotificationHandler;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;

public class InstanceDocumentAddedEvent extends ModelEditEvent implements InstanceDocumentModelEvent {

    private final InstanceDocumentCollection collection;
    private final AbstractInstanceDocument document;

    /**
     * The collection is the event's subject for super, so the document is kept separately for the
     * update and for equality.
     */
    private InstanceDocumentAddedEvent(InstanceDocumentCollection collection, AbstractInstanceDocument document) {
        super(NOTIFICATION_KEY, collection);
        this.collection = collection;
        this.document = document;
    }

    public static void schedule(InstanceDocumentCollection collection, AbstractInstanceDocument document) {
        NotificationHandler.current().schedule(new InstanceDocumentAddedEvent(collection, document));
    }

    @Override
    public AbstractDataModelUpdate.UpdateOperation createUpdateOperation() {
        return new InstanceDocumentAddedUpdateOperation(collection.getObjectID(), document.getObjectID());
    }

    @Override
    public boolean equals(Object o) {
        // super.equals compares the shared parts, so two events for the same collection still
        // differ by document.
        if (!super.equals(o)) {
            return false;
        }
        InstanceDocumentAddedEvent event = (InstanceDocumentAddedEvent) o;
        return document.equals(event.document);
    }

    @Override
    public int hashCode() {
        // Mixes the document into the base hash, consistent with equals, which also adds only the
        // document.
        return 31 * super.hashCode() + document.hashCode();
    }
}
