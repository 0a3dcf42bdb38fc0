package com.apptimize;

class SchedulerPostTask extends SdkMessage {
    final EventReporter outer;
    final MainThreadScheduler val$scheduler;

    @Override
    public void run() {
        val$scheduler.schedule(new SchedulerCallback(this));
    }

    SchedulerPostTask(EventReporter eventreporter, MainThreadScheduler mainthreadscheduler) {
        super();
        outer = eventreporter;
        val$scheduler = mainthreadscheduler;
    }
}
