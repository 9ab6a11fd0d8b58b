// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.session;

/** A client's session with the server. */
public abstract class Session {

    private final String userName;

    protected Session(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    /** The session's user in the current database: see UserModel.currentUser. */
    public com.calnolio.user.database.model.User getSessionUser() {
        return com.calnolio.user.database.model.UserModel.currentUser();
    }
}
