/*
 * Message whose run schedules a new SchedulerCallback, constructed with this task, on the
 * main-thread scheduler; the reporter and scheduler are fixed at construction.
 */
package com.apptimize;

class SchedulerPostTask extends SdkMessage {
    final EventReporter reporter;
    final MainThreadScheduler scheduler;

    @Override
    public void run() {
        scheduler.schedule(new SchedulerCallback(this));
    }

    SchedulerPostTask(EventReporter eventReporter, MainThreadScheduler mainThreadScheduler) {
        super();
        reporter = eventReporter;
        scheduler = mainThreadScheduler;
    }
}
