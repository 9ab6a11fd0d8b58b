// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.communication.framework.service;

import java.util.Map;

import com.calnolio.sarah.server.communication.framework.datamodel.ImdbAccessDataModelGenerator;
import com.calnolio.sarah.server.communication.framework.internal.AccessCreator;
import com.calnolio.sarah.shared.communication.framework.annotation.Generator;

/** A plug-in's data model generators, keyed by the @Generator value of their shared interface. */
public interface DataModelGeneratorProviderService {

    Map<Integer, AccessCreator<ImdbAccessDataModelGenerator>> getAccessCreators();

    default int getGeneratorKey(Class<?> generatorInterface) {
        return generatorInterface.getAnnotation(Generator.class).value();
    }
}
