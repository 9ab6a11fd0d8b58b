// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.communication.framework.internal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import com.calnolio.sarah.server.communication.framework.service.ServletsProviderService;
import com.calnolio.sarah.server.communication.framework.servlet.ServerServlet;
import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteWriting;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.annotation.Update;

import ln.imdb.IMDB;

/**
 * Stand-in internal: client and server share this JVM, so a servlet call is a call of the servlet
 * implementation that a ServletsProviderService registered, in a new servlet object per call, inside
 * a write transaction (@ExecuteWriting, @Create, @Update, @Delete) or a read transaction (@Read,
 * @ExecuteReading) of the
 * current database; other methods run without one.
 */
public final class ServletRegistry {

    private static Map<Integer, AccessCreator<ServerServlet>> creators;

    private ServletRegistry() {
    }

    private static synchronized Map<Integer, AccessCreator<ServerServlet>> creators() {
        if (creators == null) {
            creators = new HashMap<>();
            for (ServletsProviderService provider : ServiceLoader.load(ServletsProviderService.class)) {
                creators.putAll(provider.getAccessCreators());
            }
        }
        return creators;
    }

    public static <T> T lookup(Class<T> servletInterface) {
        AccessCreator<ServerServlet> creator = creators().get(servletInterface.getAnnotation(Servlet.class).value());
        if (creator == null) {
            throw new IllegalArgumentException("No servlet registered for " + servletInterface.getName());
        }
        return servletInterface.cast(Proxy.newProxyInstance(servletInterface.getClassLoader(), new Class<?>[] {servletInterface},
                (proxy, method, args) -> method.getDeclaringClass() == Object.class
                        ? method.invoke(creator, args)
                        : invoke(creator, method, args)));
    }

    private static Object invoke(AccessCreator<ServerServlet> creator, Method method, Object[] args) throws Exception {
        IMDB.Body<Object> body = () -> {
            try {
                return method.invoke(creator.create(), args);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof Error) {
                    throw (Error) e.getCause();
                }
                throw (Exception) e.getCause();
            }
        };
        if (method.isAnnotationPresent(ExecuteWriting.class) || method.isAnnotationPresent(Create.class)
                || method.isAnnotationPresent(Update.class)
                || method.isAnnotationPresent(com.calnolio.sarah.shared.communication.framework.annotation.Delete.class)) {
            return IMDB.current().write(body);
        }
        if (method.isAnnotationPresent(Read.class)
                || method.isAnnotationPresent(com.calnolio.sarah.shared.communication.framework.annotation.ExecuteReading.class)) {
            return IMDB.current().read(body);
        }
        return body.run();
    }
}
