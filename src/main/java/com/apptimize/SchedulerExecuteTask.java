/*
 * A message that, when run, hands its wrapped message to the main-thread scheduler's execute.
 */
package com.apptimize;

class SchedulerExecuteTask extends SdkMessage {
    final MainThreadScheduler scheduler;
    final SdkMessage message;

    @Override
    public void run() {
        scheduler.execute(message);
    }

    SchedulerExecuteTask(MainThreadScheduler mainThreadScheduler, SdkMessage sdkMessage) {
        super();
        scheduler = mainThreadScheduler;
        message = sdkMessage;
    }
}
