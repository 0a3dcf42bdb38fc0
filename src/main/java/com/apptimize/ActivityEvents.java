package com.apptimize;

/** A source of activity lifecycle events and view lifecycle events. */
public interface ActivityEvents {
    void addListener(ActivityLifecycleListener listener);

    void addViewListener(ViewLifecycleListener listener);
}
