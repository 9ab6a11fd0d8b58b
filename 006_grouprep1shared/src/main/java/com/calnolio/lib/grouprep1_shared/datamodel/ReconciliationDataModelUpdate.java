/*
 * Update for the reconciliation model; when the base class needs one event out of a list, the
 * first one is used.
 */
package com.calnolio.lib.grouprep1_shared.datamodel;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;

import java.util.List;

public class ReconciliationDataModelUpdate extends AbstractDataModelUpdate {

    public ReconciliationDataModelUpdate(DataModelGeneratorParameter generatorParameters)
    {
        super(generatorParameters);
    }

    @Override
    protected DataModelEvent getSingleDataModelEvent(List dataModelEvents)
    {
        // The first event must be a ReconciliationDataModelEvent or the cast throws, and an empty
        // list makes get(0) throw.
        return (ReconciliationDataModelEvent) dataModelEvents.get(0);
    }

}
