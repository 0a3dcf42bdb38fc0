package com.apptimize;

class ViewFlushTask extends SdkMessage {
    final ViewEditor outer;

    @Override
    public void run() {
        outer.reloadAll();
    }

    ViewFlushTask(ViewEditor viewtracker2) {
        super();
        outer = viewtracker2;
    }
}
