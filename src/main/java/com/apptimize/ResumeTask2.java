package com.apptimize;

class ResumeTask2 extends SdkMessage {
    final ViewTracker2 outer;

    ResumeTask2(ViewTracker2 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.reloadAll();
    }
}
