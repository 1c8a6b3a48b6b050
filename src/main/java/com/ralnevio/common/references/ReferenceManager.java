package com.ralnevio.common.references;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection calls on objects whose classes are loaded by name.
 */
public final class ReferenceManager {

    private ReferenceManager() {
    }

    /**
     * @return the public method of the target's class with that name and those parameters, or null
     */
    public static Method getExecutionCallbackMethod(Object target, String name, Class<?>... parameterTypes) {
        if (target == null) {
            return null;
        }
        try {
            return target.getClass().getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * @return what the method returned, or null when there is no method or it could not be called
     * @throws RuntimeException what the method itself threw
     */
    public static Object executeCallback(Object target, Method method, Object... args) {
        if (target == null || method == null) {
            return null;
        }
        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
    }
}
