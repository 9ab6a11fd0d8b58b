/*
 * Removes the instance document collection with the given id from the InstanceDocumentDataModel
 * and returns an INSTANCE_DOCUMENT_COLLECTION_DELETED event. The id stays a plain long here, while
 * the edited operation wraps its id in an OID.
 */
package com.calnolio.lib.grouprep1_shared.datamodel.instancedocument;

import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.DataModel;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;

public class InstanceDocumentCollectionDeletedUpdateOperation implements AbstractDataModelUpdate.UpdateOperation {

    private final long collectionId;

    public InstanceDocumentCollectionDeletedUpdateOperation(long collectionId)
    {
        this.collectionId = collectionId;
    }


    @Override
    public DataModelEvent update(DataModel dataModel)
    {
        ((InstanceDocumentDataModel) dataModel).removeInstanceDocumentCollection(collectionId);
        return new InstanceDocumentDataModelEvent(dataModel.getDataModelGeneratorParameter(), InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_COLLECTION_DELETED);
    }
}
