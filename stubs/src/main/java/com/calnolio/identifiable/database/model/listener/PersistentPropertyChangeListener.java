// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.database.model.listener;

public interface PersistentPropertyChangeListener extends PersistentListener {

    void propertyChange(PersistentNotificationKey key, PropertyChangeEvent event);
}
