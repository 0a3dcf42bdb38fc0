package com.apptimize;

import java.util.ArrayList;
import java.util.List;

public class EventBuffer implements ActivityEvents {
    private static final String tag = EventBuffer.class.getSimpleName();

    private ClassLoaderBridge listener;

    private List<ActivityLifecycleListener> pending = new ArrayList<ActivityLifecycleListener>();

    @Override
    public void addListener(ActivityLifecycleListener event) {
        pending.add(event);
    }

    @Override
    public void addViewListener(ViewLifecycleListener signal) {
        if (listener != null) {
            listener.register(signal);
        }
    }
}
