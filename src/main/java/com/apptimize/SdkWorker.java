package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's worker: owns the thread on which the synced components run, and holds the {@link Invocation}s that
 * mirror their calls to the app's other processes, by class name. The static fields are fixed toggles.
 */
public class SdkWorker {
    public static int flag;
    public static int debug;

    private final Handler handler;
    private final Map<String, Invocation> invocations = new HashMap<String, Invocation>();
    private ServiceBridge bridge;

    public SdkWorker(Looper looper) {
        this.handler = new Handler(looper);
    }

    public synchronized void register(String className, Invocation invocation) {
        invocations.put(className, invocation);
    }

    public synchronized Invocation lookup(String className) {
        return invocations.get(className);
    }

    /** Sets the bridge that carries calls to the app's other processes; without one, calls stay in this process. */
    public synchronized void setBridge(ServiceBridge bridge) {
        this.bridge = bridge;
    }

    public void sendEvent(String className, String key, long checksum, Object[] args) {
        ServiceBridge target;
        synchronized (this) {
            target = bridge;
        }
        if (target != null) {
            target.sendEvent(className, key, checksum, args);
        }
    }

    public void sendValueChange(String className, String key, long checksum, Object[] args) {
        ServiceBridge target;
        synchronized (this) {
            target = bridge;
        }
        if (target != null) {
            target.sendValueChange(className, key, checksum, args);
        }
    }

    /** No sync service runs in this process, so messages always go through the Messenger. */
    public boolean isLocal() {
        return false;
    }

    public void handleEvent(Message msg) {
    }

    public void handleValueChange(Message msg) {
    }

    public boolean isCurrentThread() {
        return Looper.myLooper() == handler.getLooper();
    }

    public void checkThread() {
        if (!isCurrentThread()) {
            throw new IllegalStateException("Not on the SDK worker thread: " + Thread.currentThread().getName());
        }
    }

    /** Guards disk work: it may run on the worker or on a background thread, never on the main thread. */
    public void check() {
        if (Looper.myLooper() == Looper.getMainLooper() && !isCurrentThread()) {
            throw new IllegalStateException("Disk access on the main thread");
        }
    }

    /** Runs the task on the worker thread and waits for it to finish. */
    public void runSync(final SdkMessage task) {
        if (isCurrentThread()) {
            task.run();
            return;
        }
        MainThread.postAndWait(handler, task);
    }
}
