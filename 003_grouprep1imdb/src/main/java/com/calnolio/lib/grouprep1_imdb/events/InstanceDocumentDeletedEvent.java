/*
 * Notification that a document was deleted. Only the document's numeric id is captured, at
 * construction, and no subject object is passed to super. The update operation and equality rest
 * on that id.
 */
package com.calnolio.lib.grouprep1_imdb.events;

import com.calnolio.identifiable.database.model.AbstractModelRoot;
import com.calnolio.identifiable.database.notification.ModelDeleteEvent;
import com.calnolio.lib.grouprep1_imdb.AbstractInstanceDocument;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentDeletedUpdateOperation;
import com.calnolio.sarah.database.modelaccess.NotificationHandler;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;

public class InstanceDocumentDeletedEvent extends ModelDeleteEvent implements InstanceDocumentModelEvent {

    /**
     * Copied in the constructor, so building the update needs nothing from the document
     * afterwards.
     */
    private final long documentId;

    private InstanceDocumentDeletedEvent(AbstractInstanceDocument document) {
        super(NOTIFICATION_KEY);
        this.documentId = document.getObjectID();
    }

    public static void schedule(AbstractInstanceDocument document) {
        NotificationHandler.current().schedule(new InstanceDocumentDeletedEvent(document));
    }

    @Override
    public AbstractDataModelUpdate.UpdateOperation createUpdateOperation() {
        return new InstanceDocumentDeletedUpdateOperation(documentId);
    }

    /**
     * The root is ignored, so by this check a document deletion is never obsolete.
     */
    public boolean checkIsObsolete(AbstractModelRoot root) {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // super.equals must match first, and then the type test guards the cast before the ids are
        // compared.
        if (!super.equals(o)) {
            return false;
        }
        if (o instanceof InstanceDocumentDeletedEvent) {
            InstanceDocumentDeletedEvent event = (InstanceDocumentDeletedEvent) o;
            return this.documentId == event.documentId;
        }
        return false;
    }
}
