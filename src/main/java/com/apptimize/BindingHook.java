package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/**
 * Hook on a binding's accessor method: when the app calls it on a bound view, the view's node hears of it.
 */
class BindingHook implements HookCallback {
    private final ViewManager viewManager;
    private final ValueBinding<?, ?, ?> binding;
    private final Method method;

    BindingHook(ViewManager viewManager, ValueBinding<?, ?, ?> binding, Method method) {
        this.viewManager = viewManager;
        this.binding = binding;
        this.method = method;
    }

    @Override
    public Object onCall(Object target, Object[] args) {
        if (target instanceof View) {
            ViewNode node = viewManager.getNode((View) target);
            if (node != null) {
                node.onBindingChanged(binding, method);
            }
        }
        return null;
    }
}
