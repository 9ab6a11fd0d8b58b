// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;

@Servlet(2)
public interface LockServlet {

    @Read
    @MethodKey(201)
    boolean readIsLockHeld(long oid) throws ServerAccessException;
}
