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

    public RepeatingScheduler newTask(ApptimizeTask r, Long delay) {
        return new RepeatingScheduler(ThreadPools.scheduler, r, delay, config);
    }

    public SimpleTask newSimpleTask(ApptimizeTask r) {
        return new SimpleTask(ThreadPools.scheduler, r);
    }

    public void submit(ExecutorService executor, ApptimizeTask task) {
        executor.submit(task);
    }
}
