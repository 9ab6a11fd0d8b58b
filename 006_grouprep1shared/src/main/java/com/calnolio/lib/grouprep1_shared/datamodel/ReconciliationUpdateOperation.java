/*
 * Carries a reconciliation container and an update type to a ReconciliationDataModel. update first
 * writes the container into the model, then returns an event with type bit 0 that repeats the
 * update type. A model of any other class makes the cast throw.
 */
package com.calnolio.lib.grouprep1_shared.datamodel;

import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainer;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.DataModel;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;

public final class ReconciliationUpdateOperation implements AbstractDataModelUpdate.UpdateOperation {

    private final ReconciliationContainer container;
    private final ReconciliationUpdateType updateType;

    public ReconciliationUpdateOperation(ReconciliationContainer container, ReconciliationUpdateType updateType)
    {
        this.container = container;
        this.updateType = updateType;
    }

    @Override
    public DataModelEvent update(DataModel dataModel)
    {
        ((ReconciliationDataModel) dataModel).update(container, updateType);
        return new ReconciliationDataModelEvent(dataModel.getDataModelGeneratorParameter(), (byte) 0, updateType);
    }

    /**
     * In the model, IC_CHAT replaces the chat history; the other three replace values, and only
     * TOTAL_RESET is a full reset.
     */
    public enum ReconciliationUpdateType {
        UPDATE,
        TOTAL_RESET,
        IC_FLAG, IC_CHAT
    }

}
