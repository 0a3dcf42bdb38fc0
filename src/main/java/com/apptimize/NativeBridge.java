package com.apptimize;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The link to the native hook engine. It starts the engine with {@link NativeInitTask}, giving it
 * {@link ObjectInvoker#invoke} as the callback of hooked methods, and {@link ReflectionUtils#registerHook} tells it of
 * each method to hook. The engine's library is not part of this source: where it is absent, the init task reports it.
 */
class NativeBridge implements HookEngine {
    static final String LOG_TAG = NativeBridge.class.getSimpleName();
    static volatile Integer initResult;

    final SdkContext dependencies;
    final String callbackSignature;
    /** The hooked methods, with the references their calls come back under. */
    final Map<Method, Integer> hookedMethods = new LinkedHashMap<Method, Integer>();
    private final Method callback = method(ObjectInvoker.class, "invoke");
    private final int targetSdkVersion;
    private volatile boolean started;

    NativeBridge(Context context, SdkContext dependencies) {
        this.dependencies = dependencies;
        this.targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        StringBuilder signature = new StringBuilder("(");
        for (Class<?> type : callback.getParameterTypes()) {
            signature.append(descriptor(type));
        }
        this.callbackSignature = signature.append(')').append(descriptor(callback.getReturnType())).toString();
    }

    static native int initNative(long libArtStart, long libArtEnd, long libArtEndX, long libArtCompilerStart,
                                 long libArtCompilerEnd, long libArtCompilerEndX, long libCrashReportStart,
                                 long libCrashReportEnd, String callbackClassName, String callbackMethodName,
                                 String callbackSignature, String nativeLoggerClassName, String nativeLoggerMethodName,
                                 int targetSdkVersion, long classOffset, long methodOffset, long fieldOffset,
                                 int arrayBaseOffset, int arrayIndexScale, boolean enableQALogs, boolean rolloutFull);

    /** Creates the bridge, makes it the engine that hears of hooked methods, and starts the engine. */
    static NativeBridge start(Context context, SdkContext dependencies) {
        NativeBridge bridge = new NativeBridge(context, dependencies);
        ReflectionUtils.setHookEngine(bridge);
        bridge.refresh();
        return bridge;
    }

    /** Starts the engine again; the init task reads the rollout state as it runs. No crash-report library is named. */
    @Override
    public void refresh() {
        long[] art = addressRange("libart.so");
        long[] compiler = addressRange("libart-compiler.so");
        new NativeInitTask(this, method(NativeBridge.class, "initNative"), art[0], art[1], art[2], compiler[0],
                compiler[1], compiler[2], 0, 0, jniName(ObjectInvoker.class), callback.getName(), jniName(Logger.class),
                "write", targetSdkVersion, readOffsets(),
                dependencies.getOptions().getLogLevel() == ApptimizeOptions.LogLevel.VERBOSE).run();
        started = true;
    }

    /** Whether the engine's library answered its init. */
    @Override
    public boolean isEnabled() {
        return initResult != null;
    }

    /** Whether the engine may hook for this app: it runs, and the caller asks for it or the app is debuggable. */
    @Override
    public boolean checkPermission(Context context, boolean explicit) {
        return isEnabled() && (explicit || ContextUtils.isDebuggable(context, dependencies));
    }

    /** Whether the bridge has started the engine. */
    @Override
    public boolean isReady() {
        return started;
    }

    @Override
    public synchronized void registerMethod(Method method, int reference, boolean isInstanceMethod) {
        hookedMethods.put(method, reference);
    }

    @Override
    public synchronized void unregisterMethod(Method method) {
        hookedMethods.remove(method);
    }

    @Override
    public String getName() {
        return LOG_TAG;
    }

    /** The start, the end and the end of the executable part of a library mapped in this process; zeros if absent. */
    static long[] addressRange(String library) {
        long[] range = new long[3];
        try (BufferedReader maps = new BufferedReader(new FileReader("/proc/self/maps"))) {
            for (String line = maps.readLine(); line != null; line = maps.readLine()) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length < 6 || !fields[5].endsWith("/" + library)) {
                    continue;
                }
                String[] bounds = fields[0].split("-");
                long start = Long.parseUnsignedLong(bounds[0], 16);
                long end = Long.parseUnsignedLong(bounds[1], 16);
                range[0] = range[0] == 0 ? start : Math.min(range[0], start);
                range[1] = Math.max(range[1], end);
                if (fields[1].indexOf('x') >= 0) {
                    range[2] = Math.max(range[2], end);
                }
            }
        } catch (IOException e) {
            Logger.debug(LOG_TAG, library, e);
        }
        return range;
    }

    /** The layout of object arrays, read through Unsafe; the class, method and field offsets are not named: 0. */
    private static UnsafeOffsets readOffsets() {
        try {
            Class<?> type = Class.forName("sun.misc.Unsafe");
            Field instance = type.getDeclaredField("theUnsafe");
            instance.setAccessible(true);
            Object unsafe = instance.get(null);
            return new UnsafeOffsets(0, 0, 0,
                    (Integer) type.getMethod("arrayBaseOffset", Class.class).invoke(unsafe, Object[].class),
                    (Integer) type.getMethod("arrayIndexScale", Class.class).invoke(unsafe, Object[].class));
        } catch (ReflectiveOperationException e) {
            Logger.debug(LOG_TAG, e);
            return new UnsafeOffsets(0, 0, 0, 0, 0);
        }
    }

    private static Method method(Class<?> type, String name) {
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        throw new IllegalStateException(name);
    }

    private static String jniName(Class<?> type) {
        return type.getName().replace('.', '/');
    }

    private static String descriptor(Class<?> type) {
        return type == void.class ? "V" : jniName(Array.newInstance(type, 0).getClass()).substring(1);
    }
}
