// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.session;

import java.util.concurrent.atomic.AtomicInteger;

import ln.imdb.IMDB;

/** One session per database, for the login that the setting calnolio.login names, else the user running this JVM. */
public final class SessionManager {

    private static final String LOGIN_SETTING = "calnolio.login";
    private static final AtomicInteger MODELS = new AtomicInteger();

    private SessionManager() {
    }

    public static CalnoLioClientSession currentSession() {
        IMDB imdb = IMDB.current();
        synchronized (imdb) {
            CalnoLioDatabaseUserSession session = imdb.getRoot(CalnoLioDatabaseUserSession.class);
            if (session == null) {
                session = new LNFCSession(System.getProperty(LOGIN_SETTING, System.getProperty("user.name")), "model" + MODELS.incrementAndGet());
                SESSIONS.add(session);
                imdb.setRoot(CalnoLioDatabaseUserSession.class, session);
            }
            return session;
        }
    }

    private static final SessionManager INSTANCE = new SessionManager();
    private static final java.util.Set<Session> SESSIONS = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public static SessionManager instance() {
        return INSTANCE;
    }

    /** The sessions of all databases of this JVM. */
    public java.util.Set<Session> getAllSessions() {
        return java.util.Set.copyOf(SESSIONS);
    }
}
