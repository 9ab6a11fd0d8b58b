/*
 * Passes the updated view of an instance document collection and the collection's OID to the
 * InstanceDocumentDataModel, then returns an INSTANCE_DOCUMENT_COLLECTION_EDITED event.
 */
package com.calnolio.lib.grouprep1_shared.datamodel.instancedocument;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.DataModel;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;

import ln.base_data.identifier.OID;

public class InstanceDocumentCollectionEditedUpdateOperation implements AbstractDataModelUpdate.UpdateOperation {

    private final IdentifiableView view;
    private final OID oid;

    public InstanceDocumentCollectionEditedUpdateOperation(IdentifiableView view, long oid)
    {
        this.view = view;
        // The long id is wrapped once, so every call to update passes the same OID object.
        this.oid = OID.valueOf(oid);
    }


    @Override
    public DataModelEvent update(DataModel dataModel)
    {
        ((InstanceDocumentDataModel) dataModel).updateInstanceDocumentCollection(view, oid);
        return new InstanceDocumentDataModelEvent(dataModel.getDataModelGeneratorParameter(), InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_COLLECTION_EDITED);
    }
}
