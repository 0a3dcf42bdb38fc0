package com.apptimize;

import java.util.List;

public class EventBuffer implements ActivityEvents {
    private static final String tag = EventBuffer.class.getSimpleName();

    private ClassLoaderBridge listener;

    private List<ActivityCallbacks2> pending;

    @Override
    public void onEvent(ActivityCallbacks2 event) {
        pending.add(event);
    }

    @Override
    public void onSignal(ViewLifecycleListener signal) {
        if (listener != null) {
            listener.onSignal(signal);
        }
    }
}
