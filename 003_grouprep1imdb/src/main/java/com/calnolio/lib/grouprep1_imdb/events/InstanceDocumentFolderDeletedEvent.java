/*
 * Notification that a folder was deleted. It captures only the folder's numeric id at construction
 * and gives no subject to super. The update and equality use that id.
 */
package com.calnolio.lib.grouprep1_imdb.events;

import com.calnolio.identifiable.database.model.AbstractModelRoot;
import com.calnolio.identifiable.database.notification.ModelDeleteEvent;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentFolder;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentFolderDeletedUpdateOperation;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;

public class InstanceDocumentFolderDeletedEvent extends ModelDeleteEvent implements InstanceDocumentModelEvent {

    /**
     * Taken from the folder in the constructor, so the folder object is not kept.
     */
    private final long folderId;

    public InstanceDocumentFolderDeletedEvent(InstanceDocumentFolder folder) {
        super(NOTIFICATION_KEY);
        this.folderId = folder.getObjectID();
    }

    @Override
    public AbstractDataModelUpdate.UpdateOperation createUpdateOperation() {
        return new InstanceDocumentFolderDeletedUpdateOperation(folderId);
    }

    /**
     * The root is ignored, so by this check a folder deletion is never obsolete.
     */
    public boolean checkIsObsolete(AbstractModelRoot root) {
        return false;
    }

    /**
     * Equality is super.equals plus the same folder id.
     */
    @Override
    public boolean equals(Object o) {
        // The instanceof test stops evaluation before the cast when o is of another class.
        return super.equals(o) && o instanceof InstanceDocumentFolderDeletedEvent && this.folderId == ((InstanceDocumentFolderDeletedEvent) o).folderId;
    }
}
