// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.dashboard.widgets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calnolio.api.dashboard.ActivatableDashboardComponent;

/** A dashboard's properties and the components it shows now. */
public class DefaultDashboardUIContext implements DashboardUIContext {

    private final Map<String, Object> properties = new HashMap<>();
    private final List<ActivatableDashboardComponent> activatedComponents = new ArrayList<>();

    @Override
    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void addProperty(String key, Object value) {
        properties.put(key, value);
    }

    public List<ActivatableDashboardComponent> getActivatedComponents() {
        return activatedComponents;
    }
}
