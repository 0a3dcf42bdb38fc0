/*
 * Runs the SdkMessage held by a ScheduledRunnableTask, which is the task that posts this one to
 * TaskRunner.
 */
package com.apptimize;

class RunnableDelegateTask extends SdkMessage {
    final ScheduledRunnableTask owner;

    RunnableDelegateTask(ScheduledRunnableTask scheduledRunnableTask) {
        this.owner = scheduledRunnableTask;
    }

    @Override
    public void run() {
        this.owner.runnable.run();
    }
}
