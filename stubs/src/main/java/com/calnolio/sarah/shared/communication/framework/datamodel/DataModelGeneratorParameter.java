// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.communication.framework.datamodel;

import java.io.Serializable;
import java.util.Objects;

/** Names a data model: its generator type and what the subclass adds. */
public abstract class DataModelGeneratorParameter implements Serializable {

    private final Class<? extends DataModelGenerator> generatorClass;

    protected DataModelGeneratorParameter(Class<? extends DataModelGenerator> generatorClass) {
        this.generatorClass = generatorClass;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((DataModelGeneratorParameter) o).generatorClass == generatorClass;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(generatorClass);
    }

    public Class<? extends DataModelGenerator> getGeneratorClass() {
        return generatorClass;
    }
}
