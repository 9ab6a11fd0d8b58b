/*
 * Registers a new folder view in the data model and reports an INSTANCE_DOCUMENT_FOLDER_CREATED
 * event.
 */
package com.calnolio.lib.grouprep1_shared.datamodel.instancedocument;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.DataModel;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;

/**
 * Data model update operation to create an InstanceDocumentFolder.
 */
public class InstanceDocumentFolderCreatedUpdateOperation implements AbstractDataModelUpdate.UpdateOperation {

    private final IdentifiableView folder;

    public InstanceDocumentFolderCreatedUpdateOperation(IdentifiableView folder) {
        this.folder = folder;
    }

    /**
     * The view is stored under its object ID and replaces any folder with the same ID. It joins no
     * collection; the folder-added operation does that separately.
     */
    @Override
    public DataModelEvent update(DataModel dataModel) {
        ((InstanceDocumentDataModel) dataModel).addInstanceDocumentFolder(folder);
        return new InstanceDocumentDataModelEvent(dataModel.getDataModelGeneratorParameter(), InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_FOLDER_CREATED);
    }

}
