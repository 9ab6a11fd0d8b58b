/*
 * Account-level update for the instance document collection model that returns the first listed
 * event when the base class asks for one.
 */
package com.calnolio.lib.grouprep1_shared.datamodel;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.summa.shared.datamodel.AccountDataModelUpdate;

import java.util.List;

public class InstanceDocumentCollectionDataModelUpdate extends AccountDataModelUpdate {

    public InstanceDocumentCollectionDataModelUpdate(DataModelGeneratorParameter generatorParameter)
    {
        super(generatorParameter);
    }

    @Override
    protected DataModelEvent getSingleDataModelEvent(List dataModelEvents)
    {
        // A list whose first event has another type makes the cast throw, and an empty list makes
        // get(0) throw.
        return (InstanceDocumentCollectionDataModelEvent) dataModelEvents.get(0);
    }

}
