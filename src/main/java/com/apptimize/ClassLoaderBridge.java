package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Holds the view lifecycle listeners for the views and fragments loaded by the app's class loader. */
class ClassLoaderBridge {
    private final List<ViewLifecycleListener> listeners = new CopyOnWriteArrayList<ViewLifecycleListener>();

    ClassLoaderBridge(ClassLoader loader) {
    }

    void register(ViewLifecycleListener listener) {
        listeners.add(listener);
    }
}
