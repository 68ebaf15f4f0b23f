/*
 * Reflection helpers that log any lookup or call failure and return null.
 */
package utils;

import java.lang.reflect.Method;

import log.SdkLogger;

/**
 * Method lookup and calls by reflection; failures are logged and give null.
 */
public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    public static Method findMethod(Object target, String name, Class<?>... parameterTypes) {
        // Looks up on the runtime class, so public methods of the object's actual type are found,
        // inherited ones included.
        return target == null ? null : getMethod(target.getClass(), name, parameterTypes);
    }

    public static Method getMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        try {
            // Class.getMethod finds only public methods.
            return type.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            SdkLogger.logError(e);
            return null;
        }
    }

    /** A Class target calls the static method. */
    public static Object invoke(Object target, Method method, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            // A Class passed as target means a static call with a null receiver. Null is returned
            // both for void methods and for failures, so the two can't be told apart.
            return method.invoke(target instanceof Class ? null : target, args);
        } catch (Exception e) {
            SdkLogger.logError(e);
            return null;
        }
    }
}
