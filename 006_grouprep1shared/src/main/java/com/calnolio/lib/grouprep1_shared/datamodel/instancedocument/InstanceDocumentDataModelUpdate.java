/*
 * Builds updates for the instance document data model and chooses which single event stands for a
 * batch of events.
 */
package com.calnolio.lib.grouprep1_shared.datamodel.instancedocument;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;

import java.util.List;

import ln.base_util.Util;

/**
 * Data model update for the instance document data model.
 */
public class InstanceDocumentDataModelUpdate extends AbstractDataModelUpdate {

    public InstanceDocumentDataModelUpdate(DataModelGeneratorParameter dataModelGeneratorParameter) {
        super(dataModelGeneratorParameter);
    }

    /**
     * Returns the first event whose action is DATA_EDITED, else the first event: for [CREATED,
     * DATA_EDITED, CHANGED] it returns DATA_EDITED, and for [CREATED, DELETED] it returns CREATED.
     */
    @Override
    protected DataModelEvent getSingleDataModelEvent(List<DataModelEvent> events) {
        for (DataModelEvent event : events) {
            if (Util.equals(event.getActionType(), InstanceDocumentDataModelEvent.INSTANCE_DOCUMENT_DATA_EDITED)) {
                return event;
            }
        }

        // An empty list throws IndexOutOfBoundsException here.
        return events.get(0);
    }

}
