/*
 * Event for the reconciliation model that also carries the update type that caused it, so a
 * listener can tell chat, flag, reset and plain value updates apart. The base class receives null
 * as its third argument.
 */
package com.calnolio.lib.grouprep1_shared.datamodel;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;

public class ReconciliationDataModelEvent extends DataModelEvent {

    private final ReconciliationUpdateOperation.ReconciliationUpdateType icType;

    public ReconciliationDataModelEvent(DataModelGeneratorParameter generatorParameters, byte eventTypeBit, ReconciliationUpdateOperation.ReconciliationUpdateType icType)
    {
        super(generatorParameters, eventTypeBit, null);
        this.icType = icType;
    }

    public ReconciliationUpdateOperation.ReconciliationUpdateType getICType()
    {
        return this.icType;
    }
}
