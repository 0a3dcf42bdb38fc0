package com.apptimize;

import android.content.Context;

import java.lang.reflect.Method;

public interface MethodHook {
    boolean isEnabled();
    void refresh();
    boolean checkPermission(Context context, boolean b);
    boolean isReady();
    void registerMethod(Method method, int reference, boolean isInstanceMethod);
    void unregisterMethod(Method method);
    String getName();
}
