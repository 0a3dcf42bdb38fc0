/*
 * Contract of an engine that registers and unregisters hooks on methods and reports whether it is
 * enabled, ready and permitted.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.Method;

public interface HookEngine {
    boolean isEnabled();
    void refresh();
    boolean checkPermission(Context context, boolean explicit);
    boolean isReady();
    void registerMethod(Method method, int reference, boolean isInstanceMethod);
    void unregisterMethod(Method method);
    String getName();
}
