package com.apptimize;

class RunnableDelegateTask2 extends SdkMessage {
    final MainThreadScheduler outer;
    final SdkMessage val$runnable;

    @Override
    public void run() {
        outer.execute(val$runnable);
    }

    RunnableDelegateTask2(MainThreadScheduler mainthreadscheduler, SdkMessage SdkMessage) {
        super();
        outer = mainthreadscheduler;
        val$runnable = SdkMessage;
    }
}
