// Stand-in for the host platform: only what this project calls.
package calnolio.api.dashboard.fidataaccess;

/** Keys under which plug-ins name the identifiables that dashboards show. */
public final class ExternalAccessManager {

    private ExternalAccessManager() {
    }

    public enum IdentifiableKey {
        INSTANCE_DOCUMENT_KEY, INSTANCE_DOCUMENT_COLLECTION_KEY
    }
}
