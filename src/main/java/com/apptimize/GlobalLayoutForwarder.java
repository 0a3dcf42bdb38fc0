package com.apptimize;

import android.view.ViewTreeObserver;

class GlobalLayoutForwarder implements ViewTreeObserver.OnGlobalLayoutListener {
    final ViewEditor tracker;

    GlobalLayoutForwarder(ViewEditor tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onGlobalLayout() {
        tracker.eventReporter.handleGlobalLayout();
    }
}
