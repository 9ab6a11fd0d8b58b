// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.servlet.communication.framework;

import com.calnolio.sarah.server.communication.framework.servlet.ServerServlet;

/** A servlet whose calls run in a transaction of the model database (see ServletRegistry). */
public abstract class AbstractIMDBServlet implements ServerServlet {

    protected com.calnolio.sarah.server.session.Session getSession() {
        return com.calnolio.sarah.server.session.SessionManager.currentSession();
    }

    protected String getUserName() {
        return getSession().getUserName();
    }
}
