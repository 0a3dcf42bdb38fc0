/*
 * Turns calls on a dynamic proxy into tracked events: the first argument is the event name and the
 * second a parameter map, which goes to the runner's event tracker with this handler's source.
 */
package com.apptimize;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class MapEventHandler implements InvocationHandler {

    final ModuleRunner runner;

    final EventSource source;

    MapEventHandler(ModuleRunner runner, EventSource source) {
        this.runner = runner;
        this.source = source;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object invoke(final Object proxy, final Method method, final Object[] args) {
        final String eventName = (String) args[0];
        final Map<String, Object> params = (Map<String, Object>) args[1];
        // A null map is passed as an empty map, so the tracker never receives null parameters.
        runner.eventTracker.track(eventName, source, (params != null) ? params : new HashMap<String, Object>());
        return null;
    }
}
