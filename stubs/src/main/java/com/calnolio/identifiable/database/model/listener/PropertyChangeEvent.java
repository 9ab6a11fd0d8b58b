// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.database.model.listener;

public interface PropertyChangeEvent {

    Object getOwner();

    String getPropertyName();
}
