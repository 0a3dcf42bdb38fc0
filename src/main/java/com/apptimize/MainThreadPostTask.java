/*
 * Running this posts a SynchronizedRunTask wrapped around this task to the scheduler's shared main
 * handler through ThreadPoolFactory.
 */
package com.apptimize;

class MainThreadPostTask extends SdkMessage {
    final MainThreadScheduler scheduler;
    final SdkMessage message;

    @Override
    public void run() {
        ThreadPoolFactory.post(MainThreadScheduler.handler, new SynchronizedRunTask(this));
    }

    MainThreadPostTask(MainThreadScheduler mainThreadScheduler, SdkMessage sdkMessage) {
        super();
        scheduler = mainThreadScheduler;
        message = sdkMessage;
    }
}
