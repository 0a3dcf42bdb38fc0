package com.apptimize;

import android.app.Activity;
import android.os.Build;
import android.os.StrictMode;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** Reflection on framework internals, and the table of hooked methods that native code calls back into. */
public class ReflectionUtils {
    private static final String TAG = ReflectionUtils.class.getSimpleName();
    private static final List<HookCallback> hooks = new ArrayList<HookCallback>();
    private static final List<Method> hookedMethods = new ArrayList<Method>();
    private static Boolean supported;
    private static int depth;
    private static StrictMode.VmPolicy savedPolicy;
    private static HookEngine engine;

    /** Whether the framework's members can be read by reflection in this process. */
    public static synchronized boolean isReflectionSupported() {
        if (supported == null) {
            try {
                Activity.class.getDeclaredFields();
                supported = Boolean.TRUE;
            } catch (SecurityException e) {
                Logger.info(TAG, e);
                supported = Boolean.FALSE;
            }
        }
        return supported;
    }

    /** Starts a block of reflection on non-SDK members (lifting the StrictMode penalty); pair it with endReflection. */
    public static synchronized boolean beginReflection() {
        if (!isReflectionSupported()) {
            return false;
        }
        if (depth++ == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            savedPolicy = StrictMode.getVmPolicy();
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder(savedPolicy).permitNonSdkApiUsage().build());
        }
        return true;
    }

    public static synchronized void endReflection() {
        if (depth > 0 && --depth == 0 && savedPolicy != null) {
            StrictMode.setVmPolicy(savedPolicy);
            savedPolicy = null;
        }
    }

    /** Whether the device runs a debuggable (eng or userdebug) build of Android. */
    public static boolean isDebugBuild() {
        return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
    }

    public static boolean isDebuggable() {
        return isDebugBuild();
    }

    /** Sets the hook engine that {@link #registerHook} tells of each hooked method. */
    static synchronized void setHookEngine(HookEngine hookEngine) {
        engine = hookEngine;
    }

    /**
     * Registers the callback for a hooked method; its reference is the method's index in the table. The hook engine
     * hears of the method under that reference.
     */
    public static synchronized int registerHook(Method method, HookCallback callback) {
        int reference = hookedMethods.indexOf(method);
        if (reference >= 0) {
            hooks.set(reference, callback);
        } else {
            reference = hooks.size();
            hookedMethods.add(method);
            hooks.add(callback);
        }
        if (engine != null) {
            engine.registerMethod(method, reference, !Modifier.isStatic(method.getModifiers()));
        }
        return reference;
    }

    /** Delivers a call of the hooked method with the given reference to its callback. */
    public static Object invoke(Object target, Integer reference, Object p0, Object p1, Object p2, Object p3,
                                Object p4, Object p5, Object p6, Object p7) {
        HookCallback callback;
        synchronized (ReflectionUtils.class) {
            if (reference == null || reference < 0 || reference >= hooks.size()) {
                Logger.warn(TAG, reference);
                return null;
            }
            callback = hooks.get(reference);
        }
        return callback.onCall(target, new Object[]{p0, p1, p2, p3, p4, p5, p6, p7});
    }
}
