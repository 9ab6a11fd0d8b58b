// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.database.model.listener;

/** The subject a notification is about; a persistent object is its own key (listeners compare keys by identity). */
public class PersistentNotificationKey {

    private final Object subject;

    PersistentNotificationKey(Object subject) {
        this.subject = subject;
    }

    /** A persistent object: the key is the object itself. */
    protected PersistentNotificationKey() {
        this.subject = this;
    }

    @Override
    public String toString() {
        return subject == this ? super.toString() : String.valueOf(subject);
    }
}
