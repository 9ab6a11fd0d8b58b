/*
 * Deletes one instance document from the data model by its numeric object ID and reports this as
 * an INSTANCE_DOCUMENT_DELETED event.
 */
package com.calnolio.lib.grouprep1_shared.datamodel.instancedocument;

import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.DataModel;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;

/**
 * Data model update operation to remove an instance document.
 */
public class InstanceDocumentDeletedUpdateOperation implements AbstractDataModelUpdate.UpdateOperation {

    private final long instanceDocumentId;

    public InstanceDocumentDeletedUpdateOperation(long instanceDocumentId) {
        this.instanceDocumentId = instanceDocumentId;
    }

    /**
     * Drops both the document view and its changes container, and an unknown ID leaves the maps
     * unchanged. The OID stays in any collection's document set, which
     * InstanceDocumentRemovedUpdateOperation changes instead.
     */
    @Override
    public DataModelEvent update(DataModel dataModel) {
        ((InstanceDocumentDataModel) dataModel).removeInstanceDocument(instanceDocumentId);
        return new InstanceDocumentDataModelEvent(dataModel.getDataModelGeneratorParameter(), InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_DELETED);
    }

}
