// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.sarah.server.communication.framework.datamodel.ImdbAccessDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

/** A generator that hands each parameter to a model access of its own. */
public abstract class AbstractDelegatingDataModelGenerator<T extends AbstractModelAccessDMG<?>> implements ImdbAccessDataModelGenerator {

    protected abstract T createDataModelGenerator(DataModelGeneratorParameter parameter);

    @Override
    public final AbstractModelAccessDMG<?> createModelAccess(DataModelGeneratorParameter parameter) {
        return createDataModelGenerator(parameter);
    }
}
