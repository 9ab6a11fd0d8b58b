// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.panelwidgets;

import com.calnolio.lisa.beans.PropertyChangeFacade;

/** Values by key that panel widgets show and edit. */
public interface PanelModel {

    /** The value under the key, as the type the caller expects. */
    <T> T get(String key);

    void set(String key, Object value);

    PropertyChangeFacade getPropertyChangeFacade();

    default <T> T getValue(String key) {
        return get(key);
    }

    /** Tells the listeners of the key that its value changed in place. */
    default void firePropertyChange(String key) {
        getPropertyChangeFacade().firePropertyChange(key, null, get(key));
    }
}
