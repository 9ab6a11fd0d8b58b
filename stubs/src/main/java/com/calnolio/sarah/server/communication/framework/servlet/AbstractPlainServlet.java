// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.communication.framework.servlet;

import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;

/** A servlet whose calls need no database transaction. */
public abstract class AbstractPlainServlet implements ServerServlet {

    protected Session getSession() {
        return SessionManager.currentSession();
    }
}
