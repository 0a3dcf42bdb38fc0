package com.apptimize;

/** A source of activity lifecycle events and view lifecycle events. */
public interface ActivityEvents {
    void addListener(ActivityCallbacks2 listener);

    void addViewListener(ViewLifecycleListener listener);
}
