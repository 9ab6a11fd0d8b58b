/*
 * Records that an instance document was added to a collection. Both long ids are wrapped as OIDs
 * once, at construction. update then passes them to the InstanceDocumentDataModel and returns an
 * INSTANCE_DOCUMENT_ADDED event.
 */
package com.calnolio.lib.grouprep1_shared.datamodel.instancedocument;

import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.DataModel;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;

import ln.base_data.identifier.OID;

public class InstanceDocumentAddedUpdateOperation implements AbstractDataModelUpdate.UpdateOperation {

    private OID documentOid;
    private OID collectionOid;

    public InstanceDocumentAddedUpdateOperation(long documentOid, long collectionOid)
    {
        this.documentOid = OID.valueOf(documentOid);
        this.collectionOid = OID.valueOf(collectionOid);
    }


    /**
     * The model must be an InstanceDocumentDataModel, and it is changed before the event is built.
     */
    @Override
    public DataModelEvent update(DataModel dataModel)
    {
        ((InstanceDocumentDataModel) dataModel).addInstanceDocumentToCollection(documentOid, collectionOid);
        return new InstanceDocumentDataModelEvent(dataModel.getDataModelGeneratorParameter(), InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_ADDED);
    }
}
