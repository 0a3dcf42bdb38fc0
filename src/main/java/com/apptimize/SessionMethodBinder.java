/*
 * Collects reflective methods under chosen names for the target's class, then passes the class
 * name, that map and a worker to a new EventForwarder.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** Builds an {@link EventForwarder} for an object that keeps no checksummed state. */
public class SessionMethodBinder {
    private final Map<String, Method> methods = new HashMap<String, Method>();
    private final String className;

    public SessionMethodBinder(Object target) {
        this.className = target.getClass().getName();
    }

    public SessionMethodBinder addMethod(String methodName, Method method) {
        // setAccessible lets non-public methods be invoked reflectively. Adding the same name
        // again replaces its earlier method.
        method.setAccessible(true);
        methods.put(methodName, method);
        return this;
    }

    public EventForwarder build(SdkWorker worker) {
        return new EventForwarder(worker, className, methods);
    }
}
