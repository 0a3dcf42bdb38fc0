/*
 * Message that, when run, passes its wait task's scheduler and expected activity to
 * MainThreadScheduler.releaseActivity.
 */
package com.apptimize;

class ActivityCheckTask extends SdkMessage {
    final ActivityWaitTask waitTask;

    @Override
    public void run() {
        MainThreadScheduler.releaseActivity(waitTask.scheduler, waitTask.expectedActivity);
    }

    ActivityCheckTask(ActivityWaitTask activityWaitTask) {
        super();
        waitTask = activityWaitTask;
    }
}
