// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.database.notification;

import com.calnolio.identifiable.shared.notification.NotificationKey;

/** The deletion of an object, which is gone when the event is sent. */
public abstract class ModelDeleteEvent extends ModelEvent {

    protected ModelDeleteEvent(NotificationKey notificationKey) {
        super(notificationKey, null);
    }
}
