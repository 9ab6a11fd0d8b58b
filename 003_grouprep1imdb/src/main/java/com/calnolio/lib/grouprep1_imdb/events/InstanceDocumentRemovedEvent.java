/*
 * Represents the removal of one instance document from a collection as a model edit event keyed by
 * NOTIFICATION_KEY. schedule builds the event and hands it to the current NotificationHandler, and
 * createUpdateOperation later turns it into an update operation carrying the collection and
 * document object IDs. Equality adds the document to the superclass check, so removals of
 * different documents from one collection stay distinct events.
 */
package com.calnolio.lib.grouprep1_imdb.events;

import com.calnolio.identifiable.database.notification.ModelEditEvent;
import com.calnolio.lib.grouprep1_imdb.AbstractInstanceDocument;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentRemovedUpdateOperation;
import com.calnolio.sarah.database.modelaccess.NotificationHandler;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;

public class InstanceDocumentRemovedEvent extends ModelEditEvent implements InstanceDocumentModelEvent {

	private final InstanceDocumentCollection collection;
	private final AbstractInstanceDocument document;

	public InstanceDocumentRemovedEvent(InstanceDocumentCollection collection, AbstractInstanceDocument document) {
		// The collection is the event's subject object; the document is kept separately for the
		// update operation and equality.
		super(NOTIFICATION_KEY, collection);
		this.collection = collection;
		this.document = document;
	}

	public static void schedule(InstanceDocumentCollection collection, AbstractInstanceDocument document) {
		final InstanceDocumentRemovedEvent event = new InstanceDocumentRemovedEvent(collection, document);
		NotificationHandler.current().schedule(event);
	}

	@Override
	public AbstractDataModelUpdate.UpdateOperation createUpdateOperation() {
		return new InstanceDocumentRemovedUpdateOperation(collection.getObjectID(), document.getObjectID());
	}

	@Override
	public boolean equals(Object o) {
		if (!super.equals(o)) {
			return false;
		}
		if (o instanceof InstanceDocumentRemovedEvent) {
			InstanceDocumentRemovedEvent that = (InstanceDocumentRemovedEvent)o;
			// Both the superclass check and document equality must pass.
			return this.document.equals(that.document);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Mixes the document hash in with factor 31, matching the two-part equality above.
		return 31 * super.hashCode() + this.document.hashCode();
	}
}
