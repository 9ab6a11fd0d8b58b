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

    private static final List<java.util.function.Consumer<List<ModelEvent>>> LISTENERS = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** A write transaction's handler hands its events to the listeners at the transaction's end. */
    private NotificationHandler() {
        if (Transaction.current().isWriting()) {
            ln.imdb.DatabaseAccess.current().addIfAbsentPostDatabaseAccessRunner(NotificationHandler.class.getName(),
                    () -> LISTENERS.forEach(l -> l.accept(getScheduledEvents())));
        }
    }

    /** Stand-in internal: the host's data model generators listen here. */
    public static void addListener(java.util.function.Consumer<List<ModelEvent>> listener) {
        LISTENERS.add(listener);
    }
}
