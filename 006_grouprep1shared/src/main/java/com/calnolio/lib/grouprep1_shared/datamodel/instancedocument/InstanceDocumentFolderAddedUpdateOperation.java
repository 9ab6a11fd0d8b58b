/*
 * Records a folder as a member of a collection and reports an INSTANCE_DOCUMENT_FOLDER_ADDED
 * event; both numeric IDs are turned into OIDs when the operation is built.
 */
package com.calnolio.lib.grouprep1_shared.datamodel.instancedocument;

import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.DataModel;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;

import ln.base_data.identifier.OID;

/**
 * Data model update operation to add a folder to a collection.
 */
public class InstanceDocumentFolderAddedUpdateOperation implements AbstractDataModelUpdate.UpdateOperation {

    private OID collectionOID;
    private OID folderOID;

    public InstanceDocumentFolderAddedUpdateOperation(long collectionOID, long folderOID) {
        this.collectionOID = OID.valueOf(collectionOID);
        this.folderOID = OID.valueOf(folderOID);
    }

    /**
     * The collection must already be in the model, or the lookup yields null and a
     * NullPointerException follows. Adding a folder OID that is already present keeps its original
     * place in the collection's insertion-ordered set.
     */
    @Override
    public DataModelEvent update(DataModel dataModel) {
        ((InstanceDocumentDataModel) dataModel).addFolderToCollection(collectionOID, folderOID);
        return new InstanceDocumentDataModelEvent(dataModel.getDataModelGeneratorParameter(), InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_FOLDER_ADDED);
    }

}
