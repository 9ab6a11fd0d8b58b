// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.database.notification;

import java.util.Objects;

import com.calnolio.identifiable.database.model.AbstractModelRoot;
import com.calnolio.identifiable.shared.notification.NotificationKey;

/** A change of the model that clients listening to its key learn of after the transaction. */
public abstract class ModelEvent {

    private final NotificationKey notificationKey;
    private final Object object;

    protected ModelEvent(NotificationKey notificationKey, Object object) {
        this.notificationKey = notificationKey;
        this.object = object;
    }

    public NotificationKey getNotificationKey() {
        return notificationKey;
    }

    public Object getObject() {
        return object;
    }

    /** An event about an object that no longer exists is obsolete. */
    public boolean checkIsObsolete(AbstractModelRoot root) {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((ModelEvent) o).notificationKey.equals(notificationKey) && ((ModelEvent) o).object == object;
    }

    @Override
    public int hashCode() {
        return Objects.hash(notificationKey, System.identityHashCode(object));
    }

    /** Run once the clients have the change; the stand-in's events carry none. */
    public Runnable getEventCallback() {
        return null;
    }
}
