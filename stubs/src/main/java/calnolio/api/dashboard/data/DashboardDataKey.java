// Stand-in for the host platform: only what this project calls.
package calnolio.api.dashboard.data;

import ln.base_data.other.UUID;

/** Names a value of a dashboard: the node that holds it and the name of the value. */
public final class DashboardDataKey {

    private final UUID nodeUUID;
    private final String name;

    public DashboardDataKey(UUID nodeUUID, String name) {
        this.nodeUUID = nodeUUID;
        this.name = name;
    }

    public UUID getNodeUUID() {
        return nodeUUID;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DashboardDataKey && ((DashboardDataKey) o).nodeUUID.equals(nodeUUID) && ((DashboardDataKey) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return nodeUUID.hashCode() * 31 + name.hashCode();
    }
}
