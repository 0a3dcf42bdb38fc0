package com.apptimize;

class SynchronizedRunTask extends SdkMessage {
    final ActivityWrapTask outer;

    @Override
    public void run() {
        synchronized (this) {
            Thread thread = outer.outer.runningThread;
            outer.outer.runningThread = Thread.currentThread();
            try {
                if (AgentHooks.taskListener != null)
                    AgentHooks.taskListener.onTaskStart(outer.val$runnable);
                outer.val$runnable.run();
            } finally {
                if (AgentHooks.taskListener != null)
                    AgentHooks.taskListener.onTaskEnd();
                outer.outer.runningThread = thread;
            }
        }
    }

    SynchronizedRunTask(ActivityWrapTask activitywraprunnable) {
        super();
        outer = activitywraprunnable;
    }
}
