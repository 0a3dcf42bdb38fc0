package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    final ViewEditor outer;

    ScrollListener(ViewEditor outer) {
        this.outer = outer;
    }

    @Override
    public void onScrollChanged() {
        outer.eventReporter.handleGlobalLayout();
    }
}
