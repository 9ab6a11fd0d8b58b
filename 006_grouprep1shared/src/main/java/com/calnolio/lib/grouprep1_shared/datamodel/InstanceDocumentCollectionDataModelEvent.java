/*
 * Event for the instance document collection model; it forwards the generator parameter and type
 * bit and passes null as the base class's third argument.
 */
package com.calnolio.lib.grouprep1_shared.datamodel;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;

public class InstanceDocumentCollectionDataModelEvent extends DataModelEvent {

    public InstanceDocumentCollectionDataModelEvent(DataModelGeneratorParameter generatorParameter, byte eventTypeBit)
    {
        super(generatorParameter, eventTypeBit, null);
    }

}
