/*
 * Sends a bound method call to the worker's event channel, tagged with the class name and a
 * checksum of 0, after checking that the key names a bound method.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

/** Forwards calls of bound methods to the app's other processes (with no checksum). */
public class EventForwarder {
    private final SdkWorker worker;
    private final String className;
    private final Map<String, Method> methods;

    EventForwarder(SdkWorker worker, String className, Map<String, Method> methods) {
        this.worker = worker;
        this.className = className;
        this.methods = methods;
    }

    public void add(String key, Object... args) {
        // An unknown key throws here and nothing is sent.
        if (!methods.containsKey(key)) {
            throw new IllegalArgumentException("No method bound to " + key + " in " + className);
        }
        worker.sendEvent(className, key, 0L, args);
    }
}
