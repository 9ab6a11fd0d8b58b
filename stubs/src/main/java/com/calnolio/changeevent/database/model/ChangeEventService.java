// Stand-in for the host platform: only what this project calls.
package com.calnolio.changeevent.database.model;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.changeevent.server.ChangeEventParameter;

import ln.imdb.IMDB;

/** The change protocol of the current database: who changed what, by event type. */
public final class ChangeEventService {

    private final List<Object[]> events = new ArrayList<>();

    public static ChangeEventService get() {
        IMDB imdb = IMDB.current();
        synchronized (imdb) {
            ChangeEventService service = imdb.getRoot(ChangeEventService.class);
            if (service == null) {
                service = new ChangeEventService();
                imdb.setRoot(ChangeEventService.class, service);
            }
            return service;
        }
    }

    public synchronized void create(Object owner, Object subject, int type, ChangeEventParameter[] parameters) {
        events.add(new Object[] {owner, subject, type, parameters});
    }
}
