/*
 * Notification that a folder's own properties changed. The update carries the folder's
 * identifiable view, taken when the update is built.
 */
package com.calnolio.lib.grouprep1_imdb.events;

import com.calnolio.identifiable.database.notification.ModelEditEvent;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentFolder;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentFolderEditedUpdateOperation;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;

public class InstanceDocumentFolderEditedEvent extends ModelEditEvent implements InstanceDocumentModelEvent {

    private final InstanceDocumentFolder folder;

    public InstanceDocumentFolderEditedEvent(InstanceDocumentFolder folder) {
        super(NOTIFICATION_KEY, folder);
        this.folder = folder;
    }

    @Override
    public AbstractDataModelUpdate.UpdateOperation createUpdateOperation() {
        // The view is created here, so edits made after scheduling and before this call are
        // included.
        return new InstanceDocumentFolderEditedUpdateOperation(folder.createIdentifiableView());
    }
}
