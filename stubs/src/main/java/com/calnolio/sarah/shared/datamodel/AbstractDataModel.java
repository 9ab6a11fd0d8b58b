// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.datamodel;

import java.io.Serializable;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

public abstract class AbstractDataModel implements DataModel, Serializable {

    private final DataModelGeneratorParameter parameter;

    protected AbstractDataModel(DataModelGeneratorParameter parameter) {
        this.parameter = parameter;
    }

    @Override
    public DataModelGeneratorParameter getDataModelGeneratorParameter() {
        return parameter;
    }
}
