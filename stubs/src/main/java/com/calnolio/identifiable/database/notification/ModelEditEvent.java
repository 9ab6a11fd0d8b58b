// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.database.notification;

import com.calnolio.identifiable.shared.notification.NotificationKey;

public abstract class ModelEditEvent extends ModelEvent {

    protected ModelEditEvent(NotificationKey notificationKey, Object object) {
        super(notificationKey, object);
    }
}
