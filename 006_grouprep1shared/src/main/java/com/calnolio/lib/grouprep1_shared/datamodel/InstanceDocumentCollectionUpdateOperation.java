/*
 * Update step for the instance document collection model that changes nothing in the model; it
 * only returns a new event with type bit 0, built from the model's generator parameter.
 */
package com.calnolio.lib.grouprep1_shared.datamodel;

import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.DataModel;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;

public class InstanceDocumentCollectionUpdateOperation implements AbstractDataModelUpdate.UpdateOperation {

    @Override
    public DataModelEvent update(DataModel dataModel)
    {
        return new InstanceDocumentCollectionDataModelEvent(dataModel.getDataModelGeneratorParameter(), (byte) 0);
    }
}
