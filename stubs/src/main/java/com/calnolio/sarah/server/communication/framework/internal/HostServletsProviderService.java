// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.communication.framework.internal;

import java.util.Map;

import com.calnolio.sarah.server.communication.framework.service.ServletsProviderService;
import com.calnolio.sarah.server.communication.framework.servlet.ServerServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.AppsServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.LockServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.MiscServlet;

/** Stand-in internal: registers the host's servlets like a plug-in's. */
public class HostServletsProviderService implements ServletsProviderService {

    @Override
    public Map<Integer, AccessCreator<ServerServlet>> getAccessCreators() {
        return Map.of(getServletKey(AppsServlet.class), HostServlets::new, getServletKey(LockServlet.class), HostServlets::new,
                getServletKey(MiscServlet.class), HostServlets::new,
                getServletKey(com.calnolio.sarah.shared.communication.servlet.plain.GeneralSessionPlainServlet.class), HostServlets::new,
                getServletKey(com.calnolio.sarah.shared.communication.servlet.imdb.TreeServlet.class), HostServlets::new,
                getServletKey(com.calnolio.summa.shared.communication.servlet.imdb.ScriptNodeServlet.class), HostServlets::new,
                getServletKey(com.calnolio.sarah.shared.communication.servlet.imdb.UserServlet.class), HostServlets::new);
    }
}
