// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.communication.framework.servlet;

/** A servlet interface whose calls the host's servlet framework dispatches. */
public interface PackagedResponseServlet {
}
