// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.misc;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

/** Names the data model of one object. */
public class ObjectDataModelGeneratorParameter<G extends DataModelGenerator> extends DataModelGeneratorParameter {

    private final long objectID;

    public ObjectDataModelGeneratorParameter(Class<G> generatorClass, long objectID) {
        super(generatorClass);
        this.objectID = objectID;
    }

    public long getObjectID() {
        return objectID;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && ((ObjectDataModelGeneratorParameter) o).objectID == objectID;
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + Long.hashCode(objectID);
    }
}
