// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.panelwidgets;

import java.util.HashMap;
import java.util.Map;

import com.calnolio.lisa.beans.PropertyChangeFacade;

/** A panel model that keeps its values in a map. */
public class MapPanelModel implements PanelModel {

    protected final Map<String, Object> values = new HashMap<>();
    private final PropertyChangeFacade propertyChangeFacade = new PropertyChangeFacade(this);

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) values.get(key);
    }

    @Override
    public void set(String key, Object value) {
        Object old = values.put(key, value);
        propertyChangeFacade.firePropertyChange(key, old, value);
    }

    @Override
    public PropertyChangeFacade getPropertyChangeFacade() {
        return propertyChangeFacade;
    }
}
