/*
 * Serves as a dynamic-proxy handler that turns a proxied call into an event-tracking call. The
 * first argument is the event name and the second is an optional Bundle; the Bundle's entries are
 * copied into a plain map, and the name, the fixed source and that map are passed to the runner's
 * event tracker.
 */
package com.apptimize;

import android.os.Bundle;
import android.text.TextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class BundleEventHandler implements InvocationHandler {

    final ModuleRunner runner;

    final EventSource source;

    BundleEventHandler(ModuleRunner runner, EventSource source) {
        this.runner = runner;
        this.source = source;
    }

    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args) {
        final int state = ModuleRunner.debugState;

        // Event name must not be null or empty
        final String eventName = (String) args[0];
        // A null or empty name is dropped without tracking, and the proxied call returns null.
        if (TextUtils.isEmpty(eventName)) {
            return null;
        }

        // Add any properties from the bundle, if present
        final Map<String, Object> resultProperties = new HashMap<String, Object>();
        // A null Bundle still tracks the event, with an empty property map.
        if (null != args[1]) {
            final Bundle properties = (Bundle) args[1];
            for (final String key : properties.keySet()) {
                resultProperties.put(key, properties.get(key));
                if (state != 0) {
                    break;
                }
            }
        }

        runner.eventTracker.track(eventName, source, resultProperties);
        return null;
    }
}
