// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.session;

/** A session of a user of one model database. */
public class CalnoLioDatabaseUserSession extends CalnoLioClientSession {

    private final String modelKey;

    public CalnoLioDatabaseUserSession(String userName, String modelKey) {
        super(userName);
        this.modelKey = modelKey;
    }

    public String getModelKey() {
        return modelKey;
    }

    /** Tells the client that the session's data changed; the stand-in's client reads it directly. */
    public void notifySessionData() {
    }
}
