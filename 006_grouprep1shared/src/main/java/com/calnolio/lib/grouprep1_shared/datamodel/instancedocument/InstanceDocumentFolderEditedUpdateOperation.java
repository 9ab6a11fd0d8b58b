/*
 * Applies an edited folder view to the stored one and reports an INSTANCE_DOCUMENT_FOLDER_EDITED
 * event.
 */
package com.calnolio.lib.grouprep1_shared.datamodel.instancedocument;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.DataModel;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;

/**
 * Data model update operation to edit an instance document folder.
 */
public class InstanceDocumentFolderEditedUpdateOperation implements AbstractDataModelUpdate.UpdateOperation {

    private final IdentifiableView folder;

    public InstanceDocumentFolderEditedUpdateOperation(IdentifiableView folder) {
        this.folder = folder;
    }

    /**
     * The stored view is updated in place through updateBy rather than replaced, so holders of the
     * stored object see the change. A folder ID not yet in the model gives a NullPointerException.
     */
    @Override
    public DataModelEvent update(DataModel dataModel) {
        ((InstanceDocumentDataModel) dataModel).updateInstanceDocumentFolder(folder);
        return new InstanceDocumentDataModelEvent(dataModel.getDataModelGeneratorParameter(), InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_FOLDER_EDITED);
    }

}
