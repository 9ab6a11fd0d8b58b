/*
 * Model edit event announcing a reconciliation change of one instance document, with a
 * ReconciliationUpdateType saying which kind of change it is.
 */
package com.calnolio.lib.grouprep1_imdb.events;

import com.calnolio.identifiable.database.notification.ModelEditEvent;
import com.calnolio.lib.grouprep1_imdb.AbstractInstanceDocument;
import com.calnolio.lib.grouprep1_shared.datamodel.ReconciliationUpdateOperation;
import com.calnolio.sarah.database.notification.ObjectNotificationKey;

public class ReconciliationModelEvent extends ModelEditEvent {

	private final ReconciliationUpdateOperation.ReconciliationUpdateType updateType;

	public ReconciliationModelEvent(AbstractInstanceDocument document, ReconciliationUpdateOperation.ReconciliationUpdateType updateType) {
		// The key is built from the document's object ID, so the notification is addressed to that
		// single document rather than to a shared key.
		super(new ObjectNotificationKey(document.getObjectID()), document);
		this.updateType = updateType;
	}

	public AbstractInstanceDocument getDocument() {
		// Relies on the object given to the superclass constructor being the document.
		return (AbstractInstanceDocument) getObject();
	}

	public ReconciliationUpdateOperation.ReconciliationUpdateType getUpdateType() {
		return updateType;
	}
}
