package com.apptimize;

import android.view.ViewTreeObserver;

class GlobalLayoutForwarder implements ViewTreeObserver.OnGlobalLayoutListener {
    final ViewTracker2 tracker;

    GlobalLayoutForwarder(ViewTracker2 tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onGlobalLayout() {
        tracker.eventReporter.handleGlobalLayout();
    }
}
