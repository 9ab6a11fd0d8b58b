/*
 * Adds a newly created instance document to the InstanceDocumentDataModel from its view, revision
 * and changing user, then returns an INSTANCE_DOCUMENT_CREATED event. The model is updated before
 * the event is built, and a model of another class makes the cast throw.
 */
package com.calnolio.lib.grouprep1_shared.datamodel.instancedocument;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.DataModel;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;

import ln.base_data.text.Name;

public class InstanceDocumentCreatedUpdateOperation implements AbstractDataModelUpdate.UpdateOperation {

    private final IdentifiableView view;
    private final int revision;
    private final Name changingUser;

    /**
     * Revision and changing user are passed unchanged to addInstanceDocument.
     */
    public InstanceDocumentCreatedUpdateOperation(IdentifiableView view, int revision, Name changingUser)
    {
        this.view = view;
        this.revision = revision;
        this.changingUser = changingUser;
    }


    @Override
    public DataModelEvent update(DataModel dataModel)
    {
        ((InstanceDocumentDataModel) dataModel).addInstanceDocument(view, revision, changingUser);
        return new InstanceDocumentDataModelEvent(dataModel.getDataModelGeneratorParameter(), InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_CREATED);
    }
}
