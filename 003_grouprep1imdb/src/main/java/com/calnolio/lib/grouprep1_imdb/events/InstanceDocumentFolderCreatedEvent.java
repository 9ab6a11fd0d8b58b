/*
 * Notification that a new folder was created. It carries the folder's identifiable view, which is
 * taken when the update is built.
 */
package com.calnolio.lib.grouprep1_imdb.events;

import com.calnolio.identifiable.database.notification.ModelCreateEvent;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentFolder;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentFolderCreatedUpdateOperation;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;

public class InstanceDocumentFolderCreatedEvent extends ModelCreateEvent implements InstanceDocumentModelEvent {

    private final InstanceDocumentFolder folder;

    public InstanceDocumentFolderCreatedEvent(InstanceDocumentFolder folder) {
        super(NOTIFICATION_KEY, folder);
        this.folder = folder;
    }

    @Override
    public AbstractDataModelUpdate.UpdateOperation createUpdateOperation() {
        // The view is created at this point, so it reflects the folder as it is at that moment.
        return new InstanceDocumentFolderCreatedUpdateOperation(folder.createIdentifiableView());
    }
}
