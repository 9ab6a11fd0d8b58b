/*
 * Applies a set of changes to an instance document in the InstanceDocumentDataModel and reports
 * them as an event. The view and the changes container go to updateInstanceDocument. The update
 * type is used only to pick the event code.
 */
package com.calnolio.lib.grouprep1_shared.datamodel.instancedocument;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.DataModel;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;

import org.jetbrains.annotations.NotNull;

public class InstanceDocumentChangedUpdateOperation implements AbstractDataModelUpdate.UpdateOperation {

    private final IdentifiableView view;
    private final InstanceDocumentUpdateType updateType;
    private final InstanceDocumentChangesContainer changes;

    /**
     * The changes container is stored and handed to the model as the same object, so later merges
     * into it are visible there.
     */
    public InstanceDocumentChangedUpdateOperation(IdentifiableView view, InstanceDocumentUpdateType updateType, @NotNull InstanceDocumentChangesContainer changes)
    {
        this.view = view;
        this.updateType = updateType;
        this.changes = changes;
    }


    @Override
    public DataModelEvent update(DataModel dataModel)
    {
        ((InstanceDocumentDataModel) dataModel).updateInstanceDocument(view, changes);
        // STATE and OTHER both send the same code, so receivers cannot tell those two apart.
        return new InstanceDocumentDataModelEvent(dataModel.getDataModelGeneratorParameter(),
                updateType == InstanceDocumentUpdateType.DATA ? InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_DATA_EDITED : InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_CHANGED);
    }

    /**
     * DATA maps to INSTANCE_DOCUMENT_DATA_EDITED; every other value, null included, maps to
     * INSTANCE_DOCUMENT_CHANGED.
     */
    public enum InstanceDocumentUpdateType {DATA, STATE, OTHER}

}
