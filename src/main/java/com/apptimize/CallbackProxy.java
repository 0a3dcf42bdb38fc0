package com.apptimize;

import java.lang.reflect.Proxy;

/** Implements a listener interface, known only by reflection, whose callback runs the given action. */
final class CallbackProxy {
    static final String TAG = CallbackProxy.class.getSimpleName();

    private final Runnable action;
    final Object listener;

    CallbackProxy(Class<?> listenerInterface, Runnable action) {
        this.action = action;
        this.listener = Proxy.newProxyInstance(listenerInterface.getClassLoader(), new Class<?>[] {listenerInterface},
                new ProxyHandler(this));
    }

    void handleCallback() {
        action.run();
    }
}
