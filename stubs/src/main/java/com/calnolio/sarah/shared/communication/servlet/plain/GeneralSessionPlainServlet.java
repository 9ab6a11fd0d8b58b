// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.communication.servlet.plain;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;

/** The host's session settings. */
@Servlet(5)
public interface GeneralSessionPlainServlet {

    @Read
    @MethodKey(501)
    String executeGetConfiguredEricService() throws ServerAccessException;

    @Read
    @MethodKey(502)
    boolean executeIsLocalEricServiceEnabled() throws ServerAccessException;
}
