package com.apptimize;

/** Link from this process to the app's other processes: mirrors events and value changes, syncs and shuts down. */
abstract class ServiceBridge {
    public abstract int getPid();

    public abstract void bindService();

    public abstract void sendEvent(String name, String type, long checksum, Object[] params);

    public abstract void sendValueChange(String name, String type, long checksum, Object[] params);

    /** The queue that the other processes start (upload events from this one) or stop. */
    public abstract void setCallback(EventQueue callback);

    public abstract void requestSync();

    public abstract void sendUnregister();

    public abstract void shutdown();
}
