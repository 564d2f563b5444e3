package com.ralveria.util;

import java.lang.reflect.Method;

/**
 * Calls methods that older SDKs may lack. Failures are thrown to the caller.
 */
public class ReflectUtils {

    public static Class<?> loadClass(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    /**
     * Calls the public method of that name whose parameter types are the classes of the arguments.
     */
    public static Object invokeMethod(Object target, String methodName, Object[] args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            // These are exact runtime classes. An int argument arrives boxed as Integer, so a
            // method taking int is not found, and a null argument throws NullPointerException.
            types[i] = args[i].getClass();
        }
        Method method = target.getClass().getMethod(methodName, types);
        return method.invoke(target, args);
    }
}
