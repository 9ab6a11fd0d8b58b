// Stand-in for the host platform: only what this project calls.
package calnolio.api.dashboard.fidataaccess;

import calnolio.api.dashboard.data.DashboardDataKey;

/** The values of a dashboard by key, and who listens to their changes. */
public interface DataProvider {

    ln.base_data.Data getValue(DashboardDataKey key);

    void setValue(DashboardDataKey key, ln.base_data.Data value);

    void addDataProviderListener(DashboardDataKey key, DataProviderListener listener);

    @FunctionalInterface
    interface DataProviderListener {
        void valuesChanged(Object oldValue, Object newValue);
    }
}
