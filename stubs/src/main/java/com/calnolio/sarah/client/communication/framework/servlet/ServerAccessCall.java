// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.communication.framework.servlet;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

@FunctionalInterface
public interface ServerAccessCall<T> {

    T call() throws ServerAccessException;
}
