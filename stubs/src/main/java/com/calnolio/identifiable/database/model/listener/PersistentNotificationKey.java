// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.database.model.listener;

/** The subject a notification is about. */
public final class PersistentNotificationKey {

    private final Object subject;

    PersistentNotificationKey(Object subject) {
        this.subject = subject;
    }

    @Override
    public String toString() {
        return String.valueOf(subject);
    }
}
