// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.database.model.listener;

import ln.imdb.IMDB;

/** Hands property changes to the persistent listeners of the current database that name the subject. */
public final class IdentifiableDependencyManager {

    private final IMDB imdb;

    private IdentifiableDependencyManager(IMDB imdb) {
        this.imdb = imdb;
    }

    public static IdentifiableDependencyManager current() {
        return new IdentifiableDependencyManager(IMDB.current());
    }

    public void firePropertyChange(Object subject, PropertyChangeEvent event) {
        for (Object object : imdb.getObjects()) {
            if (object instanceof PersistentPropertyChangeListener) {
                PersistentPropertyChangeListener listener = (PersistentPropertyChangeListener) object;
                ListenerRegistrationHelper helper = new ListenerRegistrationHelper();
                listener.register(helper);
                if (helper.isRegistered(subject)) {
                    listener.propertyChange(subject instanceof PersistentNotificationKey ? (PersistentNotificationKey) subject
                            : new PersistentNotificationKey(subject), event);
                }
            }
        }
    }
}
