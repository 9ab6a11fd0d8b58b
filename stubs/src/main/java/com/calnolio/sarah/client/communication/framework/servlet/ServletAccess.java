// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.communication.framework.servlet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import com.calnolio.sarah.server.communication.framework.internal.ServletRegistry;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

/**
 * A servlet of the server: client and server share this JVM, so the call goes to the registered
 * implementation. As over the host's wire, an unchecked failure on the server reaches the client as
 * a ServerAccessException.
 */
public final class ServletAccess {

    private ServletAccess() {
    }

    public static <T> T get(Class<T> servlet) {
        return get(servlet, null, false);
    }

    /** Calls under the given lock; with unlockAfterCall the lock is handed over to the call and released after it. */
    public static <T> T get(Class<T> servlet, Lock lock, boolean unlockAfterCall) {
        T target = ServletRegistry.lookup(servlet);
        return servlet.cast(Proxy.newProxyInstance(servlet.getClassLoader(), new Class<?>[] {servlet}, (proxy, method, args) -> {
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw cause instanceof RuntimeException && !(cause instanceof ServerAccessException) ? new ServerAccessException(cause) : cause;
            } finally {
                if (unlockAfterCall && method.getDeclaringClass() != Object.class) {
                    lock.unlockAllObjects();
                }
            }
        }));
    }
}
