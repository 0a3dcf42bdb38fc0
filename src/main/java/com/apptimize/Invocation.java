package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The bound methods of one synced component. A local call is mirrored to the app's other processes through the
 * worker's service bridge together with the component's checksum; a call received from another process is applied
 * to the component here and its new checksum returned, so that the two can be compared.
 */
public class Invocation {
    private static final String TAG = Invocation.class.getSimpleName();

    private final SyncedComponent source;
    private final SdkWorker flags;
    private final String className;
    private final Map<String, Method> methods;

    public Invocation(SyncedComponent source, SdkWorker flags, String className, Map<String, Method> methods) {
        this.source = source;
        this.flags = flags;
        this.className = className;
        this.methods = methods;
    }

    public SyncedComponent getSource() {
        return source;
    }

    /** Tells the other processes that the component's stored state changed, so that they reload and recheck it. */
    public void invoke(long checksum) {
        flags.sendValueChange(className, null, checksum, new Object[0]);
    }

    /** Mirrors the call of the method bound to {@code key} to the other processes. */
    public void invoke(String key, long checksum, Object... args) {
        flags.sendEvent(className, key, checksum, args);
    }

    /** Applies a call received from another process and returns the component's checksum afterwards. */
    public long applyCall(String key, Object[] args) {
        synchronized (source) {
            Method method = methods.get(key);
            if (method != null) {
                try {
                    method.invoke(source, args);
                } catch (IllegalAccessException e) {
                    Logger.logException(TAG, className, e);
                } catch (InvocationTargetException e) {
                    Logger.logException(TAG, className, e.getCause());
                }
            }
            return source.getChecksum();
        }
    }
}
