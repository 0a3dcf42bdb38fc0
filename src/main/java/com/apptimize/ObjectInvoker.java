/*
 * Wraps a numeric method id and forwards the target plus eight arguments to
 * ReflectionUtils.invoke, returning its result.
 */
package com.apptimize;

public class ObjectInvoker {

    public static Object invoke(Object targetObject, long methodId, Object p0, Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7) {
        return ReflectionUtils.invoke(targetObject,
                ValueWrapper.wrap(methodId), p0, p1, p2, p3, p4, p5, p6, p7);
    }

}
