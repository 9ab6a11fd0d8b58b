// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.communication.framework.datamodel;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

/** Holds a data model in the client's cache until it is released. */
public final class DataModelCacheKey {

    private final DataModelGeneratorParameter parameter;

    public DataModelCacheKey(DataModelGeneratorParameter parameter) {
        this.parameter = parameter;
    }

    public DataModelGeneratorParameter getParameter() {
        return parameter;
    }
}
