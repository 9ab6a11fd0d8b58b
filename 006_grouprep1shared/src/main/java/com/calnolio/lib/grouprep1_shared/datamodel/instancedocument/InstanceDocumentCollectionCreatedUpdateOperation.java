/*
 * Adds a new instance document collection, built from the given view and workspace type, to the
 * InstanceDocumentDataModel. It then returns an INSTANCE_DOCUMENT_COLLECTION_CREATED event built
 * from the model's generator parameter. The model is changed before the event exists, and any
 * other model class makes the cast throw.
 */
package com.calnolio.lib.grouprep1_shared.datamodel.instancedocument;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.DataModel;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;

public class InstanceDocumentCollectionCreatedUpdateOperation implements AbstractDataModelUpdate.UpdateOperation {

    private final IdentifiableView view;
    private final TaxonomyWorkspaceType workspaceType;

    public InstanceDocumentCollectionCreatedUpdateOperation(IdentifiableView view, TaxonomyWorkspaceType workspaceType)
    {
        this.view = view;
        this.workspaceType = workspaceType;
    }


    @Override
    public DataModelEvent update(DataModel dataModel)
    {
        ((InstanceDocumentDataModel) dataModel).addInstanceDocumentCollection(view, workspaceType);
        return new InstanceDocumentDataModelEvent(dataModel.getDataModelGeneratorParameter(), InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_COLLECTION_CREATED);
    }
}
