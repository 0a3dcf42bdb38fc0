package com.apptimize;

/** The main-thread step of {@link SchedulerPostTask}: sends the reporter's waiting messages. */
class SchedulerCallback extends SdkMessage {
    final SchedulerPostTask outer;

    SchedulerCallback(SchedulerPostTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.flush();
    }
}
