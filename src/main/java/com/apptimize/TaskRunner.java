package com.apptimize;

/** Posts listener callbacks to the app's main thread. */
final class TaskRunner {
    private TaskRunner() {
    }

    static void post(String tag, SdkMessage task) {
        post(tag, task, null);
    }

    static void post(String tag, SdkMessage task, String name) {
        if (name != null && name.length() > 0) {
            Logger.trace(tag, name);
        }
        ContextUtils.postToMainThread(task);
    }
}
