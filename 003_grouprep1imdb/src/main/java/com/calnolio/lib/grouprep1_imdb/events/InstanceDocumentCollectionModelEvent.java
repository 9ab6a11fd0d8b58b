/*
 * Edit event keyed by an ObjectNotificationKey for the collection's id instead of the shared class
 * key. Unlike the other events here it does not implement InstanceDocumentModelEvent, and it
 * produces no update operation.
 */
package com.calnolio.lib.grouprep1_imdb.events;

import com.calnolio.identifiable.database.notification.ModelEditEvent;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.sarah.database.notification.ObjectNotificationKey;

public class InstanceDocumentCollectionModelEvent extends ModelEditEvent {

    public InstanceDocumentCollectionModelEvent(InstanceDocumentCollection collection) {
        super(new ObjectNotificationKey(collection.getObjectID()), collection);
    }

    public InstanceDocumentCollection getCollection() {
        // The cast holds because the constructor always passes a collection as the subject.
        return (InstanceDocumentCollection) getObject();
    }
}
