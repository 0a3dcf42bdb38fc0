/*
 * Factory for timers and scheduled tasks that share one ServerClock. The clock can be replaced at
 * run time, and the synchronized methods read it under the same lock as setClock. newTask builds a
 * RepeatingScheduler on ThreadPool.scheduler with the current clock, while newSimpleTask and
 * submit do not use the clock.
 */
package com.apptimize;

import java.util.Timer;
import java.util.concurrent.ExecutorService;

public class TaskScheduler {

    private ServerClock clock = new ServerClock();

    public synchronized void setClock(ServerClock clock) {
        this.clock = clock;
    }

    public Timer newTimer() {
        return new Timer();
    }

    public synchronized long getEstimatedTime() {
        return clock.getEstimatedTime();
    }

    public synchronized long getBaseTime() {
        return clock.getBaseTime();
    }

    /**
     * Passes the clock that is current at call time; a later setClock does not change schedulers
     * already made.
     */
    public synchronized RepeatingScheduler newTask(SdkMessage task, Long lastRunTime) {
        return new RepeatingScheduler(ThreadPool.scheduler, task, lastRunTime, clock);
    }

    public SimpleTask newSimpleTask(SdkMessage task) {
        return new SimpleTask(ThreadPool.scheduler, task);
    }

    public void submit(ExecutorService executor, SdkMessage task) {
        executor.submit(task);
    }
}
