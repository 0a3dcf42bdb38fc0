package com.apptimize;

class ActivityCheckTask extends SdkMessage {
    final ActivityWaitTask outer;

    @Override
    public void run() {
        MainThreadScheduler.access$300(outer.outer, outer.val$expectedActivity);
    }

    ActivityCheckTask(ActivityWaitTask activitywaitrunnable) {
        super();
        outer = activitywaitrunnable;
    }
}
