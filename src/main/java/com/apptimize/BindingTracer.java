/*
 * Writes a verbose log line naming a binding and the method it is tied to.
 */
package com.apptimize;

import java.lang.reflect.Method;

final class BindingTracer {
    private static final String TAG = BindingTracer.class.getSimpleName();

    private BindingTracer() {
    }

    static void trace(ValueBinding<?, ?, ?> binding, Method method) {
        Logger.verbose(TAG, binding.getName() + " <- " + method);
    }
}
