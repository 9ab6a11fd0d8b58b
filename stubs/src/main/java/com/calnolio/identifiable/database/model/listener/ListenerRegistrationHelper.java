// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.database.model.listener;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/** Collects the subjects a listener names. */
public class ListenerRegistrationHelper {

    private final Set<Object> subjects = Collections.newSetFromMap(new IdentityHashMap<>());

    public void register(Object subject) {
        if (subject != null) {
            subjects.add(subject);
        }
    }

    public void registerAll(Collection<?> subjects) {
        subjects.forEach(this::register);
    }

    boolean isRegistered(Object subject) {
        return subjects.contains(subject);
    }
}
