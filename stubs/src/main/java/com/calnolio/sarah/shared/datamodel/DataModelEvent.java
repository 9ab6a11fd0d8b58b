// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.datamodel;

import java.util.EventObject;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

/** Tells the listeners of a data model what kind of change happened. */
public class DataModelEvent extends EventObject {

    private final byte actionType;
    private final Object data;

    public DataModelEvent(DataModelGeneratorParameter parameter, byte actionType, Object data) {
        super(parameter);
        this.actionType = actionType;
        this.data = data;
    }

    public byte getActionType() {
        return actionType;
    }
}
