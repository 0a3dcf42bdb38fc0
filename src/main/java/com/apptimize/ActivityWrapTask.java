package com.apptimize;

class ActivityWrapTask extends SdkMessage {
    final MainThreadScheduler outer;
    final SdkMessage val$runnable;

    @Override
    public void run() {
        ThreadPoolFactory.post(MainThreadScheduler.handler, new SynchronizedRunTask(this));
    }

    ActivityWrapTask(MainThreadScheduler mainthreadscheduler, SdkMessage SdkMessage) {
        super();
        outer = mainthreadscheduler;
        val$runnable = SdkMessage;
    }
}
