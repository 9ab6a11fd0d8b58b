// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.communication.framework.servlet;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

/** A call to the server without result. */
@FunctionalInterface
public interface ServerAccessRunnable {

    void run() throws ServerAccessException;
}
