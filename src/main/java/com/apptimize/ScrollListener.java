package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    final ViewTracker2 outer;

    ScrollListener(ViewTracker2 outer) {
        this.outer = outer;
    }

    @Override
    public void onScrollChanged() {
        outer.eventReporter.handleGlobalLayout();
    }
}
