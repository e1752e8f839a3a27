/*
 * Calls a static method by name through reflection, private ones included, because setAccessible
 * lifts the access check and invoke gets a null receiver.
 */
package com.lanvelor.fnsdk.core;

import java.lang.reflect.Method;

public class RefUtil {

    /** Null types mean a method without parameters. Failures are thrown to the caller. */
    public static Object invokeStatic(Class<?> clazz, String method, Class<?>[] paramTypes, Object[] args) throws Exception {
        Method m = clazz.getDeclaredMethod(method, paramTypes);
        m.setAccessible(true);
        return m.invoke(null, args);
    }
}
