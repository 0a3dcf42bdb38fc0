package com.apptimize;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/** Rejection policy of the SDK's pool: a task refused after shutdown is logged and dropped. */
final class ThreadPoolPolicy implements RejectedExecutionHandler {
    @Override
    public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
        Logger.warn(ThreadPool.tag, "Task rejected: " + task);
    }
}
