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
        // OIDs are wrapped once, when the operation is built, not on each update call.
        this.documentOid = OID.valueOf(documentOid);
        this.collectionOid = OID.valueOf(collectionOid);
    }


    @Override
    public DataModelEvent update(DataModel dataModel)
    {
        ((InstanceDocumentDataModel) dataModel).addInstanceDocumentToCollection(documentOid, collectionOid);
        // Each instance document operation sends its own type byte. Those shown are 100, 101, 103,
        // 110, 111, 112 and 113.
        return new InstanceDocumentDataModelEvent(dataModel.getDataModelGeneratorParameter(), (byte) 113);
    }
}
