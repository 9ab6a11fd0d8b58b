// Stand-in for the host platform: only what this project calls.
package calnolio.api.dashboard.fidataaccess;

import java.util.Map;

/** A plug-in's parts of the FI data model, by key: filled and empty. */
public interface SubModelAccessProviderService {

    /** A plug-in's part of the FI data model. */
    interface FIDataSubModelAccess {
    }

    Map<String, FIDataSubModelAccess> getSubModelAccess();

    Map<String, FIDataSubModelAccess> getEmptySubModelAccess();
    /** Stand-in internal: the parts of the FI data model of every plug-in that provides them. */
    static Map<String, FIDataSubModelAccess> getAllSubModelAccess() {
        Map<String, FIDataSubModelAccess> accesses = new java.util.HashMap<>();
        java.util.ServiceLoader.load(SubModelAccessProviderService.class).forEach(service -> accesses.putAll(service.getSubModelAccess()));
        return accesses;
    }
}
