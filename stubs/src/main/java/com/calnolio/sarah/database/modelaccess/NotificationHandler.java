// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.modelaccess;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.identifiable.database.notification.ModelEvent;

import ln.imdb.txn.Transaction;

/** The events a transaction schedules, each once; they go to the clients after it. */
public final class NotificationHandler {

    private final List<ModelEvent> events = new ArrayList<>();

    public static NotificationHandler current() {
        return (NotificationHandler) Transaction.current().computeContextIfAbsent(NotificationHandler.class, "handler", NotificationHandler::new);
    }

    public void schedule(ModelEvent event) {
        if (!events.contains(event)) {
            events.add(event);
        }
    }

    public List<ModelEvent> getScheduledEvents() {
        return new ArrayList<>(events);
    }
}
