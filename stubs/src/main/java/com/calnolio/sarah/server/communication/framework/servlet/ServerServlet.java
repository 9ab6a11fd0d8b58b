// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.communication.framework.servlet;

/** The server side of a servlet interface. */
public interface ServerServlet {
}
