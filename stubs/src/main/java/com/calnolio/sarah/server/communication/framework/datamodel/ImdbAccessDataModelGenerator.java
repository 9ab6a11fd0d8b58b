// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.communication.framework.datamodel;

import com.calnolio.sarah.servlet.communication.imdb.datamodel.AbstractModelAccessDMG;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

/** The server side of a data model generator: the model access that builds and updates the model a parameter names. */
public interface ImdbAccessDataModelGenerator {

    AbstractModelAccessDMG<?> createModelAccess(DataModelGeneratorParameter parameter);
}
