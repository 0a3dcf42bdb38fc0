package com.apptimize;

/** Posts listener callbacks to the app's main thread. */
final class TaskRunner {
    private TaskRunner() {
    }

    static void post(String tag, SdkMessage task) {
        ContextUtils.postToMainThread(task);
    }

    /** Runs the task at once on this thread, under the label (a TaskExecutor's tasks stay on its own thread, in order). */
    static void post(String tag, SdkMessage task, String name) {
        ThreadPoolFactory.submitNamed(tag, task, name);
    }
}
