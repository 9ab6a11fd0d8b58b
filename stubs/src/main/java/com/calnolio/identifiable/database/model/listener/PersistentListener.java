// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.database.model.listener;

public interface PersistentListener {

    /** Names the subjects this listener listens to. */
    void register(ListenerRegistrationHelper registrator);

    void subjectKilled(PersistentListenerSubject subject);
}
