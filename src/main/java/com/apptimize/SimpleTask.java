package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** A delayed one-shot run of a task; a request made while a run is still pending joins that run. */
public class SimpleTask {
    final Object lock = new Object();
    boolean initialized = true;
    final SdkMessage task;
    private final ScheduledExecutorService executor;

    public SimpleTask(ScheduledExecutorService executor, SdkMessage task) {
        this.executor = executor;
        this.task = task;
    }

    public void schedule(long delayMs) {
        synchronized (lock) {
            if (!initialized) {
                return;
            }
            initialized = false;
        }
        executor.schedule(new InitializeThenRunTask(this), delayMs, TimeUnit.MILLISECONDS);
    }
}
