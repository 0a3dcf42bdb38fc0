package com.apptimize;

import android.os.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

/**
 * A hooked event method of another analytics library: its calls, as the hook engine hands them back, go to the proxy
 * event handler made for the type of the method's properties.
 */
final class EventHook implements HookCallback {
    /** The libraries' classes and event methods, for Bundle, Map and JSONObject properties: hidden, blank here. */
    static final String[] CLASS_NAMES = {"", "", ""};
    static final String[] METHOD_NAMES = {"", "", ""};

    private final InvocationHandler handler;
    private final Method method;

    EventHook(InvocationHandler handler, Method method) {
        this.handler = handler;
        this.method = method;
    }

    /** Creates the handlers and hooks each named {@code (String, properties)} event method that the app holds. */
    static void install(ModuleRunner runner, String[] classNames, String[] methodNames) {
        InvocationHandler[] handlers = {new BundleEventHandler(runner, EventSource.BUNDLE),
                new MapEventHandler(runner, EventSource.MAP), new JsonEventHandler(runner)};
        Class<?>[] properties = {Bundle.class, Map.class, JSONObject.class};
        for (int i = 0; i < handlers.length; i++) {
            Class<?> owner = Util.classForName(classNames[i]);
            if (owner == null) {
                continue;
            }
            try {
                Method method = owner.getMethod(methodNames[i], String.class, properties[i]);
                ReflectionUtils.registerHook(method, new EventHook(handlers[i], method));
            } catch (NoSuchMethodException e) {
                Logger.debug(ModuleRunner.tag, methodNames[i], e);
            }
        }
    }

    @Override
    public Object onCall(Object target, Object[] args) {
        try {
            return handler.invoke(target, method, args);
        } catch (Throwable e) {
            Logger.error(ModuleRunner.tag, method, e);
            return null;
        }
    }
}
