/*
 * Notification that a folder was removed from a collection. The collection is the event's subject,
 * and the folder is kept as a second field. The update pairs the two ids, and equality and
 * hashCode also take the folder into account.
 */
package com.calnolio.lib.grouprep1_imdb.events;

import com.calnolio.identifiable.database.notification.ModelEditEvent;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentFolder;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentFolderRemovedUpdateOperation;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;

import java.util.Objects;

public class InstanceDocumentFolderRemovedEvent extends ModelEditEvent implements InstanceDocumentModelEvent {

    private final InstanceDocumentCollection collection;
    private final InstanceDocumentFolder folder;

    public InstanceDocumentFolderRemovedEvent(InstanceDocumentCollection collection, InstanceDocumentFolder folder) {
        super(NOTIFICATION_KEY, collection);
        this.collection = collection;
        this.folder = folder;
    }

    @Override
    public boolean equals(Object o) {
        // Fails fast on either check, so the cast below only runs on a matching type.
        if (!super.equals(o) || !(o instanceof InstanceDocumentFolderRemovedEvent)) {
            return false;
        }
        // Objects.equals also accepts two null folders as equal.
        return Objects.equals(folder, ((InstanceDocumentFolderRemovedEvent) o).folder);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null folder, which matches the null handling in equals.
        return 31 * super.hashCode() + Objects.hashCode(folder);
    }

    @Override
    public AbstractDataModelUpdate.UpdateOperation createUpdateOperation() {
        return new InstanceDocumentFolderRemovedUpdateOperation(collection.getObjectID(), folder.getObjectID());
    }
}
