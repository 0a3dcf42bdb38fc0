package com.apptimize;

import java.util.ArrayList;
import java.util.List;

public class ActivityEventBuffer implements ActivityEvents {
    private static final String tag = ActivityEventBuffer.class.getSimpleName();

    private ClassLoaderBridge bridge;

    private List<ActivityCallbacks2> pending = new ArrayList<ActivityCallbacks2>();

    @Override
    public void addListener(ActivityCallbacks2 listener) {
        pending.add(listener);
    }

    @Override
    public void addViewListener(ViewLifecycleListener listener) {
        if (bridge != null) {
            bridge.register(listener);
        }
    }
}
