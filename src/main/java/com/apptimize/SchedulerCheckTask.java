package com.apptimize;

/**
 * Runs one check on the given scheduler each time the task runs.
 */
class SchedulerCheckTask extends SdkMessage {
    final Scheduler scheduler;

    SchedulerCheckTask(final Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.check();
    }
}
