// Stand-in for the host platform: only what this project calls.
package ln.base_reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class ReflectionUtil {

    private ReflectionUtil() {
    }

    /** A new object of the named class, by its public constructor that takes the arguments. */
    public static Object newInstanceForClassName(String className, Object... args) {
        try {
            Class<?> type = Class.forName(className);
            for (Constructor<?> constructor : type.getConstructors()) {
                Class<?>[] parameters = constructor.getParameterTypes();
                if (parameters.length == args.length && accepts(parameters, args)) {
                    return constructor.newInstance(args);
                }
            }
            throw new IllegalArgumentException("No public constructor of " + className + " takes the arguments");
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static boolean accepts(Class<?>[] parameters, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i] != null && !parameters[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
