/*
 * Deletes a folder view from the data model by its numeric object ID and reports an
 * INSTANCE_DOCUMENT_FOLDER_DELETED event.
 */
package com.calnolio.lib.grouprep1_shared.datamodel.instancedocument;

import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.DataModel;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;

/**
 * Data model update operation to remove an instance document folder.
 */
public class InstanceDocumentFolderDeletedUpdateOperation implements AbstractDataModelUpdate.UpdateOperation {

    private final long folderId;

    public InstanceDocumentFolderDeletedUpdateOperation(long folderId) {
        this.folderId = folderId;
    }

    /**
     * An unknown ID changes nothing. The folder OID stays in the collections' folder sets, which
     * the folder-removed operation changes.
     */
    @Override
    public DataModelEvent update(DataModel dataModel) {
        ((InstanceDocumentDataModel) dataModel).removeInstanceDocumentFolder(folderId);
        return new InstanceDocumentDataModelEvent(dataModel.getDataModelGeneratorParameter(), InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_FOLDER_DELETED);
    }

}
