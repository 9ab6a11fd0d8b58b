// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.database.notification;

import com.calnolio.identifiable.shared.notification.NotificationKey;

/** The key of all notifications about objects of a class. */
public final class ClassNotificationKey extends NotificationKey {

    private final String className;

    public ClassNotificationKey(String className) {
        this.className = className;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClassNotificationKey && ((ClassNotificationKey) o).className.equals(className);
    }

    @Override
    public int hashCode() {
        return className.hashCode();
    }
}
