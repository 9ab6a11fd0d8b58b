/*
 * Takes a folder out of a collection's membership and reports an INSTANCE_DOCUMENT_FOLDER_REMOVED
 * event; both numeric IDs are turned into OIDs when the operation is built.
 */
package com.calnolio.lib.grouprep1_shared.datamodel.instancedocument;

import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.DataModel;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;

import ln.base_data.identifier.OID;

/**
 * Data model update operation to remove a folder from a collection.
 */
public class InstanceDocumentFolderRemovedUpdateOperation implements AbstractDataModelUpdate.UpdateOperation {

    private final OID collectionOID;
    private final OID folderOID;

    public InstanceDocumentFolderRemovedUpdateOperation(long collectionId, long folderId) {
        this.collectionOID = OID.valueOf(collectionId);
        this.folderOID = OID.valueOf(folderId);
    }

    /**
     * Only the membership changes, and the folder view stays in the model. The collection must
     * exist or a NullPointerException follows, and a folder that is not a member leaves the set
     * unchanged.
     */
    @Override
    public DataModelEvent update(DataModel dataModel) {
        ((InstanceDocumentDataModel) dataModel).removeFolderFromCollection(collectionOID, folderOID);
        return new InstanceDocumentDataModelEvent(dataModel.getDataModelGeneratorParameter(), InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_FOLDER_REMOVED);
    }

}
