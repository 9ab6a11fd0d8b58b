// Stand-in for the host platform: only what this project calls.
package calnolio.api.dashboard.fidataaccess;

import calnolio.api.dashboard.data.DashboardDataKey;

/** The values of a dashboard by key, and who listens to their changes. */
public interface DataProvider {

    Object getValue(DashboardDataKey key);

    void addDataProviderListener(DashboardDataKey key, DataProviderListener listener);

    @FunctionalInterface
    interface DataProviderListener {
        void valuesChanged(DashboardDataKey key, Object newValue);
    }
}
