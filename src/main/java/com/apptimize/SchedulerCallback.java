package com.apptimize;

/** The main-thread step of {@link SchedulerPostTask}: sends the reporter's waiting messages. */
class SchedulerCallback extends SdkMessage {
    final SchedulerPostTask postTask;

    SchedulerCallback(SchedulerPostTask postTask) {
        this.postTask = postTask;
    }

    @Override
    public void run() {
        postTask.reporter.flush();
    }
}
