/*
 * Stores activity lifecycle listeners in a pending list and hands view lifecycle listeners to the
 * class loader bridge; while no bridge is set, view listeners are dropped rather than queued.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

public class ActivityEventBuffer implements ActivityEvents {
    private static final String tag = ActivityEventBuffer.class.getSimpleName();

    private ClassLoaderBridge bridge;

    private List<ActivityLifecycleListener> pending = new ArrayList<ActivityLifecycleListener>();

    @Override
    public void addListener(ActivityLifecycleListener listener) {
        pending.add(listener);
    }

    @Override
    public void addViewListener(ViewLifecycleListener listener) {
        if (bridge != null) {
            bridge.register(listener);
        }
    }
}
