package com.apptimize;

import java.util.Timer;
import java.util.concurrent.ExecutorService;

public class TaskScheduler {

    private ServerClock config = new ServerClock();

    public synchronized void setConfig(ServerClock config) {
        this.config = config;
    }

    public Timer newTimer() {
        return new Timer();
    }

    public synchronized long getDelay() {
        return config.getEstimatedTime();
    }

    public synchronized long getInterval() {
        return config.getBaseTime();
    }

    public synchronized RepeatingScheduler newTask(SdkMessage r, Long delay) {
        return new RepeatingScheduler(ThreadPool.scheduler, r, delay, config);
    }

    public SimpleTask newSimpleTask(SdkMessage r) {
        return new SimpleTask(ThreadPool.scheduler, r);
    }

    public void submit(ExecutorService executor, SdkMessage task) {
        executor.submit(task);
    }
}
