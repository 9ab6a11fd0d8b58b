// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.communication.framework.internal;

/** Creates the servlet object that serves one call. */
@FunctionalInterface
public interface AccessCreator<T> {

    T create();
}
