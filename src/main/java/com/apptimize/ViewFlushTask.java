package com.apptimize;

class ViewFlushTask extends SdkMessage {
    final ViewTracker2 outer;

    @Override
    public void run() {
        outer.reloadAll();
    }

    ViewFlushTask(ViewTracker2 viewtracker2) {
        super();
        outer = viewtracker2;
    }
}
