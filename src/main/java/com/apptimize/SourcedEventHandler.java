package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class SourcedEventHandler extends ProxyHandler {

    final ModuleRunner runner;

    final Policy source;

    SourcedEventHandler(ModuleRunner runner, Policy source) {
        this.runner = runner;
        this.source = source;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void invoke(final Method method, final Object proxy, final Object[] args) {
        final String eventName = (String) args[0];
        final Map<String, Object> params = (Map<String, Object>) args[1];
        runner.eventTracker.track(eventName, source, (params != null) ? params : new HashMap<String, Object>());
    }
}
