// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared;

import java.util.Map;
import java.util.function.LongFunction;

import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;

import ln.base_data.text.NameData;

/** A plug-in's functions that name identifiables by OID. */
public interface NameFunctionsProviderService {

    Map<ExternalAccessManager.IdentifiableKey, LongFunction<NameData>> getIdentifiableNameDelegates();
    /** Stand-in internal: the name functions of every plug-in that provides them. */
    static Map<ExternalAccessManager.IdentifiableKey, LongFunction<NameData>> getAllIdentifiableNameDelegates() {
        Map<ExternalAccessManager.IdentifiableKey, LongFunction<NameData>> delegates = new java.util.EnumMap<>(ExternalAccessManager.IdentifiableKey.class);
        java.util.ServiceLoader.load(NameFunctionsProviderService.class).forEach(service -> delegates.putAll(service.getIdentifiableNameDelegates()));
        return delegates;
    }
}
