// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.communication.servlet.imdb;

import java.util.Map;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;

/** The host's servlet of users. */
@Servlet(4)
public interface UserServlet {

    @Read
    @MethodKey(401)
    Map<String, Object> readUserContactDetails(long userId) throws ServerAccessException;
}
