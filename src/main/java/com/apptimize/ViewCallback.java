package com.apptimize;

/** The main-thread step of {@link ActivityPostTask}: captures the attached activity's screen and hierarchy. */
class ViewCallback extends SdkMessage {
    final ActivityPostTask postTask;

    ViewCallback(ActivityPostTask postTask) {
        this.postTask = postTask;
    }

    @Override
    public void run() {
        postTask.reporter.capture();
    }
}
