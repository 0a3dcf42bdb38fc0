/*
 * Submits one ScheduledRunnableTask per message to the injected ExecutorService; the returned
 * Future is discarded, so results and exceptions of the task are not observed here.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;

public class TaskExecutor {
    static final String TAG = TaskExecutor.class.getSimpleName();

    public TaskExecutor(ExecutorService executorService) {
        this.executor = executorService;
    }

    private final ExecutorService executor;

    public void scheduleUpdate(final SdkMessage message) {
        executor.submit(new ScheduledRunnableTask(this, message));
    }
}
