/*
 * Notification that a folder was added to its parent collection. The folder is the event's
 * subject, and the update carries the parent collection's id and the folder's id.
 */
package com.calnolio.lib.grouprep1_imdb.events;

import com.calnolio.identifiable.database.notification.ModelEditEvent;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentFolder;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentFolderAddedUpdateOperation;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;

public class InstanceDocumentFolderAddedEvent extends ModelEditEvent implements InstanceDocumentModelEvent {

    public InstanceDocumentFolderAddedEvent(InstanceDocumentFolder folder) {
        super(NOTIFICATION_KEY, folder);
    }

    @Override
    public AbstractDataModelUpdate.UpdateOperation createUpdateOperation() {
        // The parent id is read from the folder when the update is built, not when the event was
        // created.
        return new InstanceDocumentFolderAddedUpdateOperation(getFolder().getParentCollectionOID(), getFolder().getObjectID());
    }

    @Override
    public boolean equals(Object o) {
        // After super.equals succeeds, the folder is compared via getObject, since this class has
        // no fields of its own.
        if (!super.equals(o)) {
            return false;
        }
        InstanceDocumentFolderAddedEvent event = (InstanceDocumentFolderAddedEvent) o;
        return getFolder().equals(event.getFolder());
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + getFolder().hashCode();
    }

    private InstanceDocumentFolder getFolder() {
        // The cast holds because the constructor always passes a folder to super.
        return (InstanceDocumentFolder) getObject();
    }
}
