// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.communication.framework.service;

import java.util.Map;

import com.calnolio.sarah.server.communication.framework.internal.AccessCreator;
import com.calnolio.sarah.server.communication.framework.servlet.ServerServlet;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;

/** A plug-in's servlets, keyed by the @Servlet value of their shared interface. */
public interface ServletsProviderService {

    Map<Integer, AccessCreator<ServerServlet>> getAccessCreators();

    default int getServletKey(Class<?> servletInterface) {
        return servletInterface.getAnnotation(Servlet.class).value();
    }
}
