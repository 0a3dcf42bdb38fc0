package com.apptimize;

/** Something that checks its state when a {@link SchedulerCheckTask} runs. */
interface Scheduler {
    void check();
}
