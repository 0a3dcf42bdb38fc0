/*
 * Message whose run schedules a new ViewCallback, constructed with this task, on the main-thread
 * scheduler; the reporter and scheduler are fixed at construction.
 */
package com.apptimize;

class ActivityPostTask extends SdkMessage {
    final EventReporter reporter;
    final MainThreadScheduler scheduler;

    @Override
    public void run() {
        scheduler.schedule(new ViewCallback(this));
    }

    ActivityPostTask(EventReporter eventReporter, MainThreadScheduler mainThreadScheduler) {
        super();
        reporter = eventReporter;
        scheduler = mainThreadScheduler;
    }
}
