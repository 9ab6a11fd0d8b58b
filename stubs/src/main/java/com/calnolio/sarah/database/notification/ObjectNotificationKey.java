// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.notification;

import com.calnolio.identifiable.shared.notification.NotificationKey;

/** The key of the notifications about one object. */
public final class ObjectNotificationKey extends NotificationKey {

    private final long objectID;

    public ObjectNotificationKey(long objectID) {
        this.objectID = objectID;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ObjectNotificationKey && ((ObjectNotificationKey) o).objectID == objectID;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(objectID);
    }
}
