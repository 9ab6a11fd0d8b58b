/*
 * Takes an instance document out of a collection's membership and reports an
 * INSTANCE_DOCUMENT_REMOVED event; both IDs become OIDs when the operation is built.
 */
package com.calnolio.lib.grouprep1_shared.datamodel.instancedocument;

import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.DataModel;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;

import ln.base_data.identifier.OID;

/**
 * Data model update operation to remove an instance document from a document collection.
 */
public class InstanceDocumentRemovedUpdateOperation implements AbstractDataModelUpdate.UpdateOperation {

    private final OID collectionOID;
    private final OID instanceDocumentOID;

    public InstanceDocumentRemovedUpdateOperation(long collectionId, long instanceDocumentId) {
        this.collectionOID = OID.valueOf(collectionId);
        this.instanceDocumentOID = OID.valueOf(instanceDocumentId);
    }

    /**
     * The document view and its changes container stay in the model, so getInstanceDocument still
     * finds the document. An unknown collection causes a NullPointerException, and a document that
     * is not a member leaves the set unchanged.
     */
    @Override
    public DataModelEvent update(DataModel dataModel) {
        ((InstanceDocumentDataModel) dataModel).removeInstanceDocumentFromCollection(collectionOID, instanceDocumentOID);
        return new InstanceDocumentDataModelEvent(dataModel.getDataModelGeneratorParameter(), InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_REMOVED);
    }

}
