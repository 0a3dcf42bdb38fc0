package com.apptimize;

class ActivityPostTask extends SdkMessage {
    final EventReporter outer;
    final MainThreadScheduler val$scheduler;

    @Override
    public void run() {
        val$scheduler.schedule(new ViewCallback(this));
    }

    ActivityPostTask(EventReporter eventreporter, MainThreadScheduler mainthreadscheduler) {
        super();
        outer = eventreporter;
        val$scheduler = mainthreadscheduler;
    }
}
